/*
 * Builds a share card for one day of sleep or activity data taken from the launching Intent
 * ("isSleep", "date", "data"), then sends a screenshot of the window through the WeChat SDK.
 * onCreate reads the extras, fills in the date, loads either the sleep layout or the activity
 * layout, and then registers with the SDK. The SDK delivers results to this activity through onReq
 * and onResp. The shared image is the decor view minus the height of the wechat button.
 */
package com.ks.sbracelet1;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ks.sbracelet1.vo.SleepData;
import com.ks.sbracelet1.vo.SportData;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Calendar;
import java.util.Date;

public class ShareActivity extends Activity implements View.OnClickListener,
        IWXAPIEventHandler {

    private boolean isSleep;
    private Date date;
    private TextView dataView;
    private TextView textView;
    
    /**
     * 微信APPID
     */
    private static final String APPID_WX = "YOUR_WECHAT_APP_ID";

    /**
     * 用于向微信注册本app
     */
    private IWXAPI wxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        isSleep = getIntent().getBooleanExtra("isSleep", false);
        // initView loads this date into a Calendar, so the launching Intent has to supply it.
        date = (Date) getIntent().getSerializableExtra("date");
        initView();
        if (isSleep) {
            loadSleepPage();
        } else {
            loadActPage();
        }
        registerWx();
    }

    /**
     * 向微信注册appid
     */
    private void registerWx() {
        // Registers APPID_WX with the SDK; handleIntent passes any SDK data in the launch Intent
        // to onReq or onResp.
        wxapi = WXAPIFactory.createWXAPI(this, APPID_WX, true);
        wxapi.registerApp(APPID_WX);
        wxapi.handleIntent(getIntent(), this);
    }

    private void initView() {
        dataView = (TextView) findViewById(R.id.data);
        textView = (TextView) findViewById(R.id.text);
        TextView dateView = (TextView) findViewById(R.id.date);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months start at 0, so 1 is added: March becomes 3.
        dateView.setText(getString(R.string.share_date, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * 加载睡眠页面
     */
    private void loadSleepPage() {
        ((ImageView) findViewById(R.id.sunOrMoon))
                .setImageResource(R.drawable.moon);
        findViewById(R.id.top).setBackgroundColor(Color.parseColor("#02114f"));
        ((ImageView) findViewById(R.id.image))
                .setImageResource(R.drawable.sleep_photo);
        SleepData sleepData = (SleepData) getIntent().getSerializableExtra(
                "data");
        String sleepTime;
        // Without data, the durations show zero and the start and end times show "--:--".
        if (sleepData == null) {
            sleepTime = fommatTime(0);
            textView.setText(getString(R.string.share_text_sleep,
                    fommatTime(0), fommatTime(0), "--:--", "--:--"));
        } else {
            sleepTime = fommatTime(sleepData.getSleepTime());
            textView.setText(getString(
                    R.string.share_text_sleep,
                    fommatTime(sleepData.getDeepTime()),
                    fommatTime(sleepData.getLowTime()),
                    fillZero(sleepData.getStartHour()) + ":"
                            + fillZero(sleepData.getStartMin()),
                    fillZero(sleepData.getEndHour()) + ":"
                            + fillZero(sleepData.getEndMin())));
        }
        String dataStr = getString(R.string.share_data_sleep, sleepTime);
        SpannableString snp = new SpannableString(dataStr);
        // Enlarges the sleep duration inside the sentence to 40 dip (the true argument selects
        // dip); the span starts at the first place the duration text appears.
        int start = dataStr.indexOf(sleepTime);
        int end = dataStr.indexOf(sleepTime) + sleepTime.length();
        snp.setSpan(new AbsoluteSizeSpan(40, true), start, end,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        dataView.setText(snp);
    }

    private String fillZero(int i) {
        // Pads a single digit to two: 7 gives "07" and 12 gives "12".
        return i < 10 ? ("0" + i) : (i + "");
    }

    private String fommatTime(int time) {
        String hour = getString(R.string.time_hour);
        String minute = getString(R.string.time_min);
        // Splits minutes into hours and minutes: 135 gives 2, the hour unit, 15, the minute unit.
        return time / 60 + hour + time % 60 + minute;
    }

    private void loadActPage() {
        SportData sportData = (SportData) getIntent().getSerializableExtra(
                "data");
        int steps;
        if (sportData == null) {
            steps = 0;
            textView.setText(getString(R.string.share_text, 0, 0));
        } else {
            steps = sportData.getTotalStep();
            textView.setText(getString(R.string.share_text,
                    sportData.getDistance(), sportData.getCaloria()));
        }
        String dataStr = getString(R.string.share_data, steps);
        SpannableString snp = new SpannableString(dataStr);
        // The step count is located by its digits, and the span covers the first place those
        // digits appear in the formatted text.
        int start = dataStr.indexOf(steps + "");
        int end = dataStr.indexOf(steps + "") + (steps + "").length();
        snp.setSpan(new AbsoluteSizeSpan(40, true), start, end,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        dataView.setText(snp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The wechat button sends to the session scene; the qq button sends to the timeline scene.
        case R.id.wechat:
            share2WeChat(true);
            break;
        case R.id.qq:
            share2WeChat(false);
            break;
        case R.id.btn_back:
            finish();
            break;
        }
    }

    private void share2WeChat(boolean wechat) {
        Bitmap bitmap = getBitmap();
        // The caption is empty, so only the image carries content.
        WXTextObject textObject = new WXTextObject();
        textObject.text = "";
        WXMediaMessage msg = new WXMediaMessage();
        msg.description = textObject.text;
        msg.mediaObject = new WXImageObject(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id for this request.
        req.transaction = System.currentTimeMillis() + "";
        req.message = msg;
        req.scene = wechat ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxapi.sendReq(req);
    }

    private Bitmap getBitmap() {
        View cv = this.getWindow().getDecorView();
        // The height leaves out the wechat button's height. RGB_565 stores 2 bytes per pixel and
        // has no alpha channel.
        Bitmap b = Bitmap.createBitmap(cv.getWidth(), cv.getHeight()
                - findViewById(R.id.wechat).getHeight(),
                Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        cv.draw(c);
        return b;
    }

    @Override
    public void onResp(BaseResp resp) {
        // Maps the SDK error code to a toast message; any code not listed gets the unknown
        // message.
        int result = 0;
        Log.v("Share", "回调onResp");
        // errCode , ERR_OK = 0(用户同意) ERR_AUTH_DENIED = -4（用户拒绝授权）
        // ERR_USER_CANCEL = -2（用户取消分享）ERR_UNSUPPORT = -5（不支持错误）
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = R.string.errcode_success;
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = R.string.errcode_cancel;
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = R.string.errcode_deny;
            break;
        default:
            result = R.string.errcode_unknown;
            break;
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are only logged.
        Log.v("Share", "回调onReq");
    }
}
