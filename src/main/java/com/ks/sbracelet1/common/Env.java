/*
 * Holds the app's fixed enums: database table names, the weekdays with Chinese labels and numeric
 * codes, and four two-choice settings (weight, height, AM/PM, length system). Each setting pairs a
 * stored string code ("1" or "2") with an Android string resource id for display. The static
 * lookups turn a stored code back into a constant by scanning values() in order, and return null
 * when nothing matches, so callers must check for null.
 */
package com.ks.sbracelet1.common;

import com.ks.sbracelet1.R;

/**
 * 保存数据库表名、星期及各类单位等枚举
 */
public class Env {

	public enum Table {
		
		TB_SPORT_DATA("TB_SPORT_DATA"), 
		TB_SLEEP_DATA("TB_SLEEP_DATA"),
		TB_SLEEP_ITEM("TB_SLEEP_ITEM");
		
		/**
		 * Package-private; for every table the text is the same as the constant's own name.
		 */
		String name;
		
		private Table(String name) {
			this.name = name;
		}

		public String toName() {
			return name;
		}
		
	}
	
	public enum Day{
		
		Monday("周一", 2),
		Tuesday("周二", 3),
		Wednesday("周三", 4),
		Thursday("周四", 5),
		Friday("周五", 6),
		Saturday("周六", 7),
		Sunday("周日", 1);
		
		String name;
		/**
		 * Sunday is 1 and Monday to Saturday are 2 to 7, so the codes do not follow declaration
		 * order.
		 */
		Integer code;
		
		private Day(String name, Integer code) {
			this.name = name;
			this.code = code;
		}
		
		public String toName() {
			return this.name;
		}
		
		public Integer toCode() {
			return this.code;
		}
		
		/**
		 * The int is boxed and compared with equals, so code2Day(1) returns Sunday and code2Day(2)
		 * returns Monday, while 0 or 8 returns null.
		 */
		public static Day code2Day(int code) {
            for (Day day:values()) {
                if (day.toCode().equals(code)){
                    return day;
                }
            }
            return null;
        }
		
	}
	
	public enum WeightUnit{
		
		KG("1", R.string.userinfo_weight_unit_kg),
		LB("2", R.string.userinfo_weight_unit_lb);
		
		
		/**
		 * An R.string id, not text; it has to be resolved through Android resources before it can
		 * be shown.
		 */
		Integer StringResId;
		String code;
		
		private WeightUnit(String code, int StringResId){
			this.StringResId = StringResId;
			this.code	= code;
		}
		
		public Integer getResId(){
			return this.StringResId;
		}
		public String toCode(){
			return this.code;
		}
		/**
		 * Matching is exact string equality, so "1" finds KG but "01" or " 1" gives null; a null
		 * argument also gives null, because equals(null) is false.
		 */
		public static WeightUnit valueOfCode(String code){
			for(WeightUnit unit:values()){
				if(unit.toCode().equals(code)){
					return unit;
				}
			}
			return null;
		}
		
	}
	
	public enum HeightUnit{
		
		CM("1", R.string.userinfo_height_unit_cm),
		INCH("2", R.string.userinfo_height_unit_inch);
		
		
		Integer StringResId;
		String code;
		
		private HeightUnit(String code, int StringResId){
			this.StringResId = StringResId;
			this.code	= code;
		}
		
		public Integer getResId(){
			return this.StringResId;
		}
		public String toCode(){
			return this.code;
		}
		/**
		 * Same rule as the weight lookup: exact match on "1" or "2", otherwise null.
		 */
		public static HeightUnit valueOfCode(String code){
			for(HeightUnit unit:values()){
				if(unit.toCode().equals(code)){
					return unit;
				}
			}
			return null;
		}
		
	}
	
	public enum TimeSplit{
		
		/**
		 * AM and PM share the clock_am and clock_pm resources that Tools uses when it formats
		 * times.
		 */
		AM("1", R.string.clock_am),
		PM("2", R.string.clock_pm);
		
		
		Integer StringResId;
		String code;
		
		private TimeSplit(String code, int StringResId){
			this.StringResId = StringResId;
			this.code	= code;
		}
		
		public Integer getResId(){
			return this.StringResId;
		}
		public String toCode(){
			return this.code;
		}
		public static TimeSplit valueOfCode(String code){
			for(TimeSplit unit:values()){
				if(unit.toCode().equals(code)){
					return unit;
				}
			}
			return null;
		}

	}
	
	public enum LengthUnit{
		
		METRIC("1", R.string.setting_length_unit_metric),
		ENGLISH("2", R.string.setting_length_unit_english);
		
		
		Integer StringResId;
		String code;

		private LengthUnit(String code, int StringResId){
			this.StringResId = StringResId;
			this.code	= code;
		}

		public Integer getResId(){
			return this.StringResId;
		}
		public String toCode(){
			return this.code;
		}
		/**
		 * Same exact-match lookup; unknown or null codes return null.
		 */
		public static LengthUnit valueOfCode(String code){
			for(LengthUnit unit:values()){
				if(unit.toCode().equals(code)){
					return unit;
				}
			}
			return null;
		}

	}
}
