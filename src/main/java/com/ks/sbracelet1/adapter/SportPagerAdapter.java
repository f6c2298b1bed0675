/*
 * Drives a five-page ViewPager of daily activity summaries. Each page shows the previous, current
 * or next day, depending on where it sits relative to the pager's current item. Page views are
 * inflated once per position and found again through a "viewN" tag, and each carries a ViewHolder
 * under a second, keyed tag. Values come from a RunPageData and the step target from the shared
 * preferences file. Because getItemPosition always returns POSITION_NONE, every
 * notifyDataSetChanged re-reads the target and rebuilds all pages.
 */
package com.ks.sbracelet1.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ks.sbracelet1.R;
import com.ks.sbracelet1.common.Constant;
import com.ks.sbracelet1.vo.SportData;
import com.ks.sbracelet1.widget.RunPageData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SportPagerAdapter extends PagerAdapter {
	/**
	 * One day in milliseconds (86,400,000), used to move one day either side of the current
	 * calendar date.
	 */
	private static final long DAY_MILLIS=1000*60*60*24;
	
	private LayoutInflater inflater;
	private ViewPager pager;
	private Context ctx;
	private RunPageData data;
	SharedPreferences spf;
	/**
	 * Daily step goal, falling back to 10000 when none is stored; it is the divisor of the
	 * completion percentage.
	 */
	private int target;
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
	private SimpleDateFormat sdf2=new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
	
	public void setData(RunPageData data){
		this.data=data;
	}
	
	public SportPagerAdapter(ViewPager pager,Context ctx,RunPageData data){
		this.pager=pager;
		this.ctx=ctx;
		inflater=LayoutInflater.from(ctx);
		this.data=data;

		spf=ctx.getSharedPreferences(Constant.SPF_NAME, Context.MODE_PRIVATE);
		target=spf.getInt(Constant.USER_RUN_TARGET, Constant.USER_DEFAULT_RUN_TARGET);
	}
	
	/**
	 * Cached view lookups for one page, kept under the R.string.app_name tag key so findViewById
	 * runs only once per inflated view.
	 */
	class ViewHolder{
		TextView tv_date,tv_target,tv_step,tv_caloric,tv_length,tv_time,tv_percent,tv_sync_date;
		View btn_detail;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Makes the pager drop and rebuild every page on each data change.
		return POSITION_NONE;
	}
	
	@Override
	public void finishUpdate(View arg0) {
	}

	/**
	 * Removes the page found by the "viewN" tag that instantiateItem set.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View) container.findViewWithTag("view"+position));
	}

	@Override
	public int getCount() {
		return 5;
	}
	
	/**
	 * 每次调用该方法，都要把目标也刷新一下，以防止设置目标时目标没有被刷新
	 */
	@Override
	public void notifyDataSetChanged() {
		target=spf.getInt(Constant.USER_RUN_TARGET,Constant.USER_DEFAULT_RUN_TARGET);
		super.notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Reuses a page still attached for this position; otherwise inflates a new one and tags
		// it.
		View v=container.findViewWithTag("view"+position);
		if(v==null){
			v=inflater.inflate(R.layout.view_run_top, null);
			v.setTag("view"+position);
		}
		ViewHolder hold=(ViewHolder) v.getTag(R.string.app_name);
		if(hold==null){
			hold=new ViewHolder();
			hold.tv_date=(TextView) v.findViewById(R.id.home_run_date);
			hold.btn_detail=v.findViewById(R.id.run_detail_btn);
			hold.tv_target=(TextView) v.findViewById(R.id.home_run_target);
			hold.tv_sync_date=(TextView) v.findViewById(R.id.home_run_sync_date);
			hold.tv_step=(TextView) v.findViewById(R.id.home_run_step);
			hold.tv_caloric=(TextView) v.findViewById(R.id.home_tv_run_caloric);
			hold.tv_length=(TextView) v.findViewById(R.id.home_tv_run_length);
			hold.tv_time=(TextView) v.findViewById(R.id.home_tv_run_time);
			hold.tv_percent=(TextView) v.findViewById(R.id.home_tv_run_percent);
			v.setTag(R.string.app_name,hold);
		}
		//根据页码取对应日期的数据
		SportData sportData = null;
		Date date=new Date();
		if(data!=null){
			// The choice is relative: with the pager on item 2, positions 0 and 1 show the
			// previous day and positions 3 and 4 show the next.
			int curpos=pager.getCurrentItem();
			if(position < curpos){//上一页
				sportData = data.getPreData();
				date=new Date(data.getCalendar().getTimeInMillis()-DAY_MILLIS);
			}
			else if(position==curpos){//当前页
				sportData = data.getCurData();
				date=data.getCalendar().getTime();
			}else{//下页的数据
				sportData = data.getNextData();
				date=new Date(data.getCalendar().getTimeInMillis()+DAY_MILLIS);
			}
		}
		if(date==null){//不应该为空的
			hold.tv_date.setText("");
		}else{
			// Compares yyyy-MM-dd strings so that the time of day is ignored.
			if(sdf.format(date).equals(sdf.format(new Date()))){
				hold.tv_date.setText(ctx.getString(R.string.run_title_today));
			}else if(sdf.format(date).equals(sdf.format(new Date(System.currentTimeMillis()-DAY_MILLIS)))){
				hold.tv_date.setText(ctx.getString(R.string.run_title_yesterday));
			}else{
				hold.tv_date.setText(sdf.format(date));
			}
		}
		hold.btn_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		hold.tv_target.setText(String.valueOf(target));
		if(sportData!=null){
			try {
				// The yyyyMMdd sync date is shown again as yyyy-MM-dd; if it fails to parse, the
				// sync text keeps its old value.
				hold.tv_sync_date.setText(String.format(ctx.getString(R.string.run_sync_date), sdf.format(sdf2.parse(sportData.getSyncDate()))));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			hold.tv_step.setText(String.valueOf(sportData.getTotalStep()));
			hold.tv_caloric.setText(""+String.valueOf(sportData.getCaloria())+"kcal");//kcal卡路里
			hold.tv_length.setText(sportData.getDistance()+"km");//km为单位的距离
			// Duration is split by 60 without zero padding, so 125 shows as "2:5".
			hold.tv_time.setText(""+(sportData.getDuration()/60)+":"+(sportData.getDuration()%60));	//持续时间
			// Integer percentage capped at 100: 7500 of 10000 gives 75%, while 12000 gives 120 and
			// then 100.
			int percent=sportData.getTotalStep()*100/target;
			if(percent>100){
				percent=100;
			}
			hold.tv_percent.setText(percent+"%");  //完成百分比
		}else{
			hold.tv_sync_date.setText("");
			hold.tv_step.setText("0");
			hold.tv_caloric.setText("0kcal");
			hold.tv_length.setText("0km");
			hold.tv_time.setText("0:0");
			hold.tv_percent.setText("0%");
		}
		((ViewPager)container).addView(v);
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as the key object.
		return view==object;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
		
	}
	

}
