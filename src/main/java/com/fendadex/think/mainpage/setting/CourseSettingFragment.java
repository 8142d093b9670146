/*
 * Shows a swipeable month calendar that marks course dates, plus two grids of course-hour and
 * learning-rate counts, all fed by UserFunctionViewModel. initData2 relies on the view fields that
 * initView2 looks up. It attaches the grid adapters, observes three LiveData streams from the view
 * model, builds the calendar pager around today, and requests the current month. After a page
 * settles, the fragment locks scrolling, reads that page's seed date after a delay, and requests
 * that month. The result, or an error message, unlocks scrolling again. A date picked in the
 * picker goes to the view model and comes back as a key, which redraws the calendar and reloads
 * the month.
 */
package com.fendadex.think.mainpage.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.fendadex.common.aop.SingleClick;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.util.DurationFormatter;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.widget.EasyTextView;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.core.spans.CurrentActivityHolder;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.CourseCalendarBean;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.ui.view.calendar.component.CalendarViewAdapter;
import com.fendadex.obberen.pad.ui.view.calendar.component.CalendarWeekType;
import com.fendadex.obberen.pad.ui.view.calendar.view.CalendarView;
import com.fendadex.obberen.pad.ui.view.calendar.view.CustomDayView;
import com.fendadex.obberen.pad.ui.view.calendar.view.MonthViewPager;
import com.fendadex.obberen.pad.ui.view.calendarkit.CalendarUtils;
import com.fendadex.obberen.pad.ui.view.calendarkit.listener.CalendarCallback;
import com.fendadex.obberen.pad.ui.view.calendarkit.model.CalendarDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Implements CalendarCallback so that it can pass itself to CalendarViewAdapter as the callback
 * argument.
 */
public class CourseSettingFragment extends KlzzBaseFragment<ParentSettingsActivity> implements
		View.OnClickListener, CalendarCallback {

	private GridLayout gl_course_time_info;
	private GridLayout gl_course_day_info;
	private TextView tv_date_settings;
	/**
	 * Built lazily on the first tap on the title and then reused, so its default date and range
	 * are fixed at that first build.
	 */
	private TimePickerView datePicker;
	private UserFunctionViewModel viewModel;

	public static CourseSettingFragment newInstance() {
		return new CourseSettingFragment();
	}

	@Override
	protected ViewModelProvider createModelProvider() {
		return new BaseViewModelProvider(this);
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.fragment_course_setting;
	}

	private MonthViewPager calendarPager;
	private CalendarViewAdapter calendarAdapter;
	/**
	 * Parsed once in initData2, and used wherever no month has been selected yet.
	 */
	private CalendarDate today;
	private String defaultMonthTitle;
	/**
	 * Replaced with the adapter's own list on each delayed page selection, so its starting empty
	 * list is only a placeholder.
	 */
	private ArrayList<CalendarView> calendarViews = new ArrayList<>();
	/**
	 * Stays null until a page is selected or a date key arrives, and updateCourseInfo falls back
	 * to today while it is null.
	 */
	private CalendarDate selectedDate;

	@Override
	protected void initData2() {
		CourseTimesAdapter timeAdapter = new CourseTimesAdapter();
		gl_course_time_info.setAdapter(timeAdapter);

		CourseDaysAdapter daysAdapter = new CourseDaysAdapter();
		gl_course_day_info.setAdapter(daysAdapter);

		viewModel = getViewModel(UserFunctionViewModel.class);
		// These lambdas capture the local adapters, which are the only references to them apart
		// from the grids.
		viewModel.getCalendarLiveData().observe(this, (calendarBean -> {
			updateCourseInfo(daysAdapter, timeAdapter, calendarBean);
		}));

		viewModel.getKeyLiveData().observe(this, (key -> {
			onDateKeyChanged(key);
		}));
		viewModel.getMessageLiveData().observe(this, (message -> {
			showMessage(message);
		}));

		long stampTimes = System.currentTimeMillis();

		String todayStr = DurationFormatter.formatDate(stampTimes, "/");
		// The first two parts go to loadCourseCalendar in the same slots where page selection
		// passes seedDate.year and seedDate.month.
		String[] todayDatas = todayStr.split("/");
		defaultMonthTitle = StringUtils.getString(R.string.setting_month, DurationFormatter.formatMonth(stampTimes));
		tv_date_settings.setText(defaultMonthTitle);

		today = new CalendarDate(Integer.parseInt(todayDatas[0]), Integer.parseInt(todayDatas[1]),
				Integer.parseInt(todayDatas[2]));

		// The calendar is built before the first load, because updateCourseInfo calls
		// calendarAdapter.notifyDataChanged when a result arrives.
		initCalendar();

		viewModel.loadCourseCalendar(Integer.parseInt(todayDatas[0]), Integer.parseInt(todayDatas[1]));
	}

	private void initCalendar() {
		// Posted so that the pager height is read after the view has been laid out rather than
		// during initData2, where it may still be zero.
		calendarPager.post(() -> updatePagerHeight());

		CustomDayView customDayView = new CustomDayView(getActivity(), today);
		calendarAdapter = new CalendarViewAdapter(
				getActivity(),
				this,
				CalendarWeekType.WeekDay.Monday,
				customDayView
		);
		setupCalendarPager();
	}

	private void setupCalendarPager() {
		calendarPager.setAdapter(calendarAdapter);

		// The pager starts at this index, and the back and next buttons move one page from
		// wherever it currently is.
		calendarPager.setCurrentItem(MonthViewPager.CURRENT_DAY_INDEX);
		// Alpha is sqrt(1 - |position|), so the centred page has alpha 1, a page halfway off has
		// about 0.707, and a page fully off has 0.
		calendarPager.setPageTransformer(false, new ViewPager.PageTransformer() {

			//手动设置页面切换动画
			@Override
			public void transformPage(@NonNull View page, float position) {
				// 透明度
				page.setAlpha((float) Math.sqrt(1 - Math.abs(position)));
			}

		});
		calendarPager.addOnPageChangeListener(new MonthViewPager.PageChangeListener() {
			private void updateSelectedDate(int position) {
				calendarViews = calendarAdapter.getCalendarViews();
				// The adapter reuses a fixed set of month views across pages, so the page position
				// is reduced modulo their count; with 3 views, position 1000 maps to index 1.
				int index = position % calendarViews.size();
				if (null != calendarViews.get(index)) {
					CalendarDate seedDate = calendarViews.get(index).getSeedDate();
					AppLog.verbose("CalendarDate onPageSelected is " + seedDate + "；position is " + position + ";index is " + index);
					// Months below 10 get a leading zero, so month 3 shows as "03" and month 11
					// stays "11".
					tv_date_settings.setText(StringUtils.getString(R.string.setting_month, seedDate.year + "/" + (seedDate.month < 10 ? "0" + seedDate.month : String.valueOf(seedDate.month))));
					selectedDate = seedDate;

					viewModel.loadCourseCalendar(seedDate.year, seedDate.month);
				}
			}

			@SuppressLint("SetTextI18n")
			@Override
			public void onPageSelected(final int position) {
				// Swiping stays blocked until updateCourseInfo or showMessage re-enables it, which
				// keeps page changes from piling up while a month is loading.
				calendarPager.setScrollable(false);
				AppLog.verbose("mDateKey.setValue(item) is position = " + position);
				// The position is captured here, and the adapter's views are read only after 500
				// ms.
				ThreadUtils.runOnUiThreadDelayed(() -> updateSelectedDate(position), 500);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void updatePagerHeight() {
		calendarPager.setViewHeight(calendarPager.getHeight());
	}

	public static class CourseTimesAdapter extends GridAdapter {

		/**
		 * Both arrays are read from application resources when the adapter is constructed.
		 * timeTips is indexed by the same position as timeNames, so it needs at least as many
		 * entries.
		 */
		private final String[] timeNames = Utils.getApp().getResources().getStringArray(R.array.parent_settings_course_times);
		private final String[] timeTips = Utils.getApp().getResources().getStringArray(R.array.parent_settings_course_times_tips);
		private CourseCalendarBean.HourDataBean hourData;

		CourseTimesAdapter() {
		}

		@Override
		public View getView(int position, ViewGroup parent) {
			View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_course_times, parent, false);
			EasyTextView tv_setting_type = inflate.findViewById(R.id.tv_setting_type);
			TextView tv_setting_course_count = inflate.findViewById(R.id.tv_setting_course_count);
			TextView tv_setting_course_tips = inflate.findViewById(R.id.tv_setting_course_tips);

			tv_setting_type.setText(timeNames[position]);
			tv_setting_course_count.setText(buildCountSpan(parent, position));
			tv_setting_course_tips.setText(timeTips[position]);

			// Only tiles 0 and 1 fill their tip format with the gift leave and total values; any
			// other tile keeps the raw tip text set just above.
			if (position == 0){
				tv_setting_course_tips.setText(String.format(timeTips[position], hourData.getLiveGive().getLeaveFloat(), hourData.getLiveGive().getTotalFloat()));
				tv_setting_course_tips.setTextColor(Utils.getApp().getResources().getColor(R.color.text_333333));
				tv_setting_course_tips.setBackgroundResource(R.drawable.mp_bg_course_time_tab_flag);
			}else if (position == 1){
				tv_setting_course_tips.setText(String.format(timeTips[position], hourData.getRecordGive().getLeaveFloat(), hourData.getRecordGive().getTotalFloat()));
				tv_setting_course_tips.setTextColor(Utils.getApp().getResources().getColor(R.color.text_333333));
				tv_setting_course_tips.setBackgroundResource(R.drawable.mp_bg_course_time_tab_flag);
			}
			return inflate;
		}

		private SpannableStringBuilder buildCountSpan(ViewGroup parent, int position) {
			String countInfo = formatCountText(position);
			SpannableStringBuilder spanCount = new SpannableStringBuilder(countInfo);
			// The first span enlarges the text up to the first space, which is the leading count,
			// and the second enlarges the single "/" character. For "12 (余) / 20 (总)", that means
			// indices 0 to 1 and index 7, so the total count keeps the default size.
			spanCount.setSpan(new AbsoluteSizeSpan(AutoSizeUtils.dp2px(parent.getContext(), 23)), 0, countInfo.indexOf(" "), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			spanCount.setSpan(new AbsoluteSizeSpan(AutoSizeUtils.dp2px(parent.getContext(), 23)), countInfo.indexOf("/"), countInfo.indexOf("/") + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			return spanCount;
		}

		private String formatCountText(int position) {
			// Tile 1 shows recorded hours and tile 2 review hours, which use the non-float
			// getters. Tile 0, and any position above 2, shows live hours.
			if (position == 1){
				//录播课时
				return hourData.getRecord().getLeaveFloat()+" (余) / "+hourData.getRecord().getTotalFloat()+" (总)";
			}else if (position == 2){
				//复习课时
				return hourData.getRepeat().getLeave()+" (余) / "+hourData.getRepeat().getTotal()+" (总)";
			}else {
				//直播课时
				return hourData.getLive().getLeaveFloat()+" (余) / "+hourData.getLive().getTotalFloat()+" (总)";
			}
		}

		@Override
		public int getCount() {
			// The count stays 0 until hour data is set, so getView and formatCountText never run
			// while hourData is null.
			return hourData == null ? 0 : timeNames.length;
		}

		public CourseCalendarBean.HourDataBean getHourData() {
			return hourData;
		}

		public void setHourData(CourseCalendarBean.HourDataBean hourData) {
			this.hourData = hourData;
		}
	}

	public static class CourseDaysAdapter extends GridAdapter {

		private final String[] dayNames = Utils.getApp().getResources().getStringArray(R.array.parent_settings_course_days);
		private CourseCalendarBean.LearningRateBean learningRate;

		CourseDaysAdapter() {
		}

		@Override
		public View getView(int position, ViewGroup parent) {
			View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_course_days, parent, false);
			TextView tv_days_setting = inflate.findViewById(R.id.tv_days_setting);
			TextView tv_days_tips_setting = inflate.findViewById(R.id.tv_days_tips_setting);

			tv_days_tips_setting.setText(dayNames[position]);
			tv_days_setting.setText(StringUtils.getString(R.string.setting_indexs, getCountByIndex(position)));
			return inflate;
		}

		/**
		 * Tiles 0, 1 and 2 map to preview, online work and evaluation; any other position falls
		 * back to preview.
		 */
		private int getCountByIndex(int position) {
			if (position == 0){
				return learningRate.getPreview();
			}else if (position == 1){
				return learningRate.getOnlineWork();
			}else if (position == 2){
				return learningRate.getEva();
			}
			return learningRate.getPreview();
		}

		@Override
		public int getCount() {
			// The count stays 0 until a learning rate is set, which keeps getCountByIndex from
			// being reached with a null learningRate.
			return learningRate == null ? 0 : dayNames.length;
		}

		public CourseCalendarBean.LearningRateBean getLearningRate() {
			return learningRate;
		}

		public void setLearningRate(CourseCalendarBean.LearningRateBean learningRate) {
			this.learningRate = learningRate;
		}
	}

	private void updateCourseInfo(CourseDaysAdapter daysAdapter, CourseTimesAdapter timeAdapter, CourseCalendarBean calendarBean) {
		if (calendarBean == null) return;

		// This unlocks the pager that onPageSelected locked; showMessage unlocks it too. A null bean returns
		// early and leaves it locked.
		calendarPager.setScrollable(true);

		CourseCalendarBean.LearningRateBean learningRate = calendarBean.getLearningRate();
		CourseCalendarBean.HourDataBean hourData = calendarBean.getHour();

		// Only the first non-null learning rate is applied, so loading later months does not
		// replace the grid's values; the hour-data block below follows the same rule.
		if ((daysAdapter.getLearningRate() == null) && (learningRate != null)){
			daysAdapter.setLearningRate(learningRate);
			daysAdapter.notifyDataSetChanged();
		}

		if (null == timeAdapter.getHourData() && null != hourData){
			timeAdapter.setHourData(hourData);
			timeAdapter.notifyDataSetChanged();
		}

		List<CourseCalendarBean.CourseInfoBean> courseInfos = calendarBean.getCourse();
		// Marks are rebuilt only when the month has courses, so an empty list leaves whatever
		// marks CalendarUtils already holds.
		if (courseInfos != null && courseInfos.size() > 0) {
			Map<String,String> datas = new ArrayMap<>();
			for (CourseCalendarBean.CourseInfoBean item :
					courseInfos) {
				// Item dates are in seconds, so they are multiplied by 1000 into milliseconds and
				// formatted with "-". If two courses share a day, the later item's status
				// overwrites the earlier one in the map.
				String key = DurationFormatter.formatDate(item.getDate() * 1000L, "-");
				AppLog.warn("CalendarDate is key- " + key);
				datas.put(key,item.getCheckStatus());
			}
			CalendarUtils.setMarkData(datas);
			calendarAdapter.notifyDataChanged(selectedDate == null ? today : selectedDate);
		}
	}

	private void onDateKeyChanged(LiveDataKey key) {
		if (key == null) return;

		// The casts assume that the key carries a CalendarDate as its value and a ready-made title
		// string as its data.
		selectedDate = (CalendarDate) key.getValue();
		String title = (String) key.getData();
		AppLog.warn("CalendarDate is key- " + selectedDate.toString());

		tv_date_settings.setText(title);

		calendarAdapter.notifyDataChanged(selectedDate);
		viewModel.loadCourseCalendar(selectedDate.year, selectedDate.month);
	}

	private void showMessage(String message) {
		calendarPager.setScrollable(true);
		ToastHelper.showInfo(message);
	}

	private void onDatePicked(Date date, View v) {
		// This pattern gives the four-digit year, a dash, the two-digit month, and then the
		// literal character 月.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM月");
		String dateInfo = dateFormat.format(date);
		AppLog.debug("dateInfo is " + dateInfo);
		// The picked date does not touch the calendar here; it reaches the calendar through the
		// key LiveData and onDateKeyChanged.
		viewModel.prepareLiveDataKey(dateInfo, today.toString(), date);

	}

	@Override
	protected void initView2() {
		gl_course_time_info = (GridLayout) getView().findViewById(R.id.gl_course_time_info);
		gl_course_day_info = (GridLayout) getView().findViewById(R.id.gl_course_day_info);
		tv_date_settings = (TextView) getView().findViewById(R.id.tv_date_settings);
		calendarPager = (MonthViewPager) getView().findViewById(R.id.calendar_view);

		getView().findViewById(R.id.iv_back_page).setOnClickListener(this);
		getView().findViewById(R.id.iv_next_page).setOnClickListener(this);
		getView().findViewById(R.id.tv_today_page).setOnClickListener(this);
		tv_date_settings.setOnClickListener(this);
	}

	@SuppressLint("CheckResult")
	@SuppressWarnings("Convert2MethodRef")
	@Override
	@SingleClick
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back_page) {
			// Changing pages here triggers onPageSelected, which locks swiping and reloads the
			// month, just as a swipe does.
			calendarPager.setCurrentItem(calendarPager.getCurrentPosition() - 1);
		} else if (id == R.id.iv_next_page) {
			calendarPager.setCurrentItem(calendarPager.getCurrentPosition() + 1);
		} else if (id == R.id.tv_today_page) {
			resetToToday();
		} else if (id == R.id.tv_date_settings) {
			showDatePicker();
		}
	}

	private void resetToToday() {
		// Redraws around today and restores the initial title, but neither moves the pager nor
		// requests a new month.
		calendarAdapter.notifyDataChanged(today);
		tv_date_settings.setText(defaultMonthTitle);
	}

	@SuppressLint("SimpleDateFormat")
	private void showDatePicker() {
		if (null == datePicker) {
			String nowDate = today.toString();

			Calendar selectDate = Calendar.getInstance();

			// today.toString is expected to contain dashes between year, month and day. The month
			// is reduced by one because Calendar months start at 0.
			if (!TextUtils.isEmpty(nowDate) && nowDate.contains("-")) {
				String[] todayDatas = nowDate.split("-");

				int nowYear = Integer.parseInt(todayDatas[0].replaceAll("-", ""));

				selectDate.set(nowYear, Integer.parseInt(todayDatas[1].replaceAll("-", "")) - 1, Integer.parseInt(todayDatas[2].replaceAll("-", "")));
			}

			Activity activity = CurrentActivityHolder.getInstance().getActivity();
			// The picker range runs from the start of the hard-coded year in month 0 to December
			// 31 ten years after the current year, both in the GMT+08:00 zone.
			Calendar startDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			startDate.set(2009, 0, 1);
			Calendar endDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			endDate.set(endDate.get(Calendar.YEAR) + 10, 11, 31);

			// 16 dp on small screens and 26 dp otherwise, converted to pixels for both the label
			// and content text.
			int txtSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils2.isSmallScreen() ? 16 : 26, getResources().getDisplayMetrics());

			// The type array enables only the year and month wheels, so only a year and month can
			// be picked.
			TimePickerBuilder pickerBuilder = new TimePickerBuilder(activity, (date, v) -> onDatePicked(date, v))
					.setDate(selectDate) // 默认选中时间
					.setType(new boolean[]{true, true, false, false, false, false}) // 确定显示的年月
					.setSubCalSize(txtSize)
					.setContentTextSize(txtSize)
					.setRangDate(startDate, endDate);

			datePicker = pickerBuilder.setSubmitColor(activity.getResources().getColor(R.color.colorAssistWindowButtonNormal))
					.setCancelColor(activity.getResources().getColor(R.color.colorAssistWindowButtonNormal))
					.build();
		}

		datePicker.show();
	}
}
