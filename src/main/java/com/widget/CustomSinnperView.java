/*
 * A Button that works as a spinner. It shows the current label next to a drawn downward triangle,
 * and a click drops a PopupWindow holding a ListView of the labels from a key-to-label map.
 * Picking a row puts the label on the button, closes the popup, maps the label back to its key
 * through MethodUtils.getMapKeyByValue and reports both to an OnItemSeletedListener.
 * setCurrentValue updates the selected key and label in currentKey and currentLable. The popup is
 * created lazily on a click, sized from the button width and the list's measured height, and each
 * setAdapterData call discards it so the next click rebuilds it for the new rows.
 */
package com.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.myapi.R;
import com.utils.DeviceUtil;
import com.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomSinnperView extends Button {

	private Context mContext;
	private CustomSinnperView topButton;
	protected CornerListView mListView;
	protected PopupWindow popup = null;
	private ArrowView arrow;
	/**
	 * Maps key to label; the labels become the list rows in this map's iteration order.
	 */
	private HashMap<String, String> selectData = new HashMap<String, String>();
	/**
	 * Both stay empty until setCurrentValue finds a key or falls back to the first entry.
	 */
	private String currentLable = "", currentKey = "";
	@SuppressWarnings("rawtypes")
	private ArrayAdapter adapter;
	private OnItemSeletedListener changListener;
	private int color_id = Color.parseColor("#333333");
    private String def_value;
	/**
	 * 获取选种数据对象
	 * 
	 * @return
	 */
	public HashMap<String, String> getSelectData() {
		return selectData;
	}

	/**
	 * The arrow is rebuilt because ArrowView reads color_id only in its constructor, so changing
	 * the field alone would leave the current arrow's color as it was.
	 */
	public void setSanBg(int colorValue) {
		color_id = colorValue;
		arrow = new ArrowView(mContext, null, topButton);
		topButton.setCompoundDrawables(null, null, arrow.getDrawable(), null);
	}

	public void setSelectData(HashMap<String, String> selectData) {
		this.selectData = selectData;
	}

	/**
	 * Runs from the constructor after topButton is set. The padding is in raw pixels, and the list
	 * view made here is the one setAdapterData later fills.
	 */
	@SuppressLint({ "NewApi", "Recycle" })
	private void initView(final Context c) {
		setPadding(20, 0, 10, 0);
		arrow = new ArrowView(c, null, topButton);
		topButton.setCompoundDrawables(null, null, arrow.getDrawable(), null);
		topButton.setGravity(Gravity.CENTER_VERTICAL);
		topButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopupWindow(c);
			}
		});
		mListView = new CornerListView(c);
		mListView.setBackgroundResource(R.drawable.custom_sinnper_shape_bg_listview);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are label strings, because the adapter is built from the map's values.
				String value = (String) parent.getItemAtPosition(position);
				topButton.setText(value);
				dismiss();
				// This key goes to the listener; if two keys share a label, which key comes back
				// depends on MethodUtils.getMapKeyByValue.
				String key = MethodUtils.getMapKeyByValue(selectData, value);
				// Repeats the lookup to store the current key and label and set the text again.
				setCurrentValue(value);
				if (changListener != null)
					changListener.onItemSeleted(parent, view, position, id,
							value, key);
			}
		});
	}

	public String getCurrentLable() {
		return currentLable;
	}

	public void setCurrentLable(String currentLable) {
		this.currentLable = currentLable;
	}

	/**
	 * A label that maps to a non-empty key becomes current. Otherwise the first entry in
	 * selectData's iteration order is chosen: with a LinkedHashMap of a to One and b to Two,
	 * passing Three selects key a and shows One. With an empty map, key and label stay unchanged
	 * and only the given text is shown.
	 */
	public void setCurrentValue(String lable) {
		String key = MethodUtils.getMapKeyByValue(selectData, lable);
		if (key != null && !key.equals("")) {
			setCurrentKey(key);
			setCurrentLable(lable);
			topButton.setText(lable);
		}else{//取显示第一条数据
			Set<Map.Entry<String, String>> mEntry = selectData.entrySet();
			Iterator<Map.Entry<String, String>> it = mEntry.iterator();
			if(it.hasNext()){
				Map.Entry<String, String> row = it.next();
				String key_ = row.getKey();
				String lable_ = row.getValue();
				setCurrentKey(key_);
				setCurrentLable(lable_);
				topButton.setText(lable_);
			}else{
				topButton.setText(lable);
			}
		}
        def_value = lable;
	}

	public String getCurrentKey() {
		return currentKey;
	}

	public void setCurrentKey(String currentKey) {
		this.currentKey = currentKey;
	}

	public CustomSinnperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		topButton = this;
		initView(mContext);
	}

	/**
	 * Returns 50 when there is no list or no adapter. Otherwise it adds each row's unconstrained
	 * height, the dividers between rows, and the list's top and bottom padding. For example, three
	 * 40px rows with 1px dividers give 120 + 2 = 122 before the padding is added.
	 */
	public int getListViewTrueHeight(ListView listView) {
		int h = 50;
		if (listView == null)
			return h;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return h;
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes an unspecified spec for both sides, so each row reports its
			// natural height with no width limit.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		h = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + listView.getPaddingBottom()
				+ listView.getPaddingTop();
		return h;
	}

	/**
	 * Builds the popup only when none exists and shows it only when there is data and it is not
	 * already showing.
	 */
	@SuppressLint("NewApi")
	protected void initPopupWindow(Context context) {
		try {
			if (popup == null) {
				popup = new PopupWindow(mContext);
				// The width is the button's width when the popup is built; a later change in
				// button size reaches the popup only after setAdapterData forces a rebuild.
				popup.setWidth(topButton.getWidth());
				popup.setBackgroundDrawable(new BitmapDrawable());
				popup.setFocusable(true);
				int h = getListViewTrueHeight(mListView);
				// Caps the height at 400 px: twelve 40 px rows measure at least 480, so the popup
				// is held at 400 and the list scrolls inside it.
				if(h >= 400) h = 400;
				popup.setHeight(h);
				popup.setOutsideTouchable(true); 
				popup.setContentView(mListView);
			}
			if (selectData.size() > 0 && !popup.isShowing()) {
				popup.showAsDropDown(topButton);
			}
		} catch (Exception e) {
			// A failure is only printed and the popup is not shown.
			e.printStackTrace();
		}
	}

	/**
	 * Within this class it is called only from a row click, which happens while the popup exists.
	 */
	protected void dismiss() {
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}

	public void setTopText(String lableValue) {
		setCurrentValue(lableValue);
	}

	/**
	 * A non-empty lableValue wins. Otherwise, if the button is blank and the adapter has rows, the
	 * first row is used; else the button's current text is kept. setCurrentValue may still swap in
	 * the first map entry when the chosen text is not a label.
	 */
	@SuppressWarnings("unchecked")
	public void setTopText(ListAdapter adapter, String lableValue) {
		String text = topButton.getText().toString();
		if (lableValue != null && !lableValue.equals("")) {
			text = lableValue;
		} else if (text.equals("") && !adapter.isEmpty()) {
			text = (String) adapter.getItem(0);
		}
		setCurrentValue(text);
	}

	/**
	 * Builds a LinkedHashMap keyed by each row's ValueKey entry with its lableKey entry as the
	 * label, so the list order follows the row order; a null or empty list returns and keeps the
	 * current data.
	 */
	public void setAdapterData(List<HashMap<String, Object>> data,String lableKey,String ValueKey){
		if(data == null || data.size() <= 0) return;
		HashMap<String,String> sData = new LinkedHashMap<String,String>();
		for(int i=0;i<data.size();i++){
			HashMap<String,Object> row = data.get(i);
			String lable = MethodUtils.getValueFormMap(row, lableKey, "");
			String value = MethodUtils.getValueFormMap(row, ValueKey, "");
			// Rows where both entries are empty are skipped. A repeated value keeps its first
			// position but takes the label of its last row, since put on a LinkedHashMap
			// overwrites without reordering.
			if(lable.equals("") && value.equals(""))continue;
			sData.put(value, lable);
		}
		setAdapterData(sData);
	}
	
	/**
	 * Fills the list from the map's values and picks the shown label. The caller's map is kept by
	 * reference, and a null map becomes an empty HashMap.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setAdapterData(HashMap<String, String> data, String lableValue) {
		if (mListView == null)
			throw new NullPointerException("Listview null");
		selectData = data;
		if (selectData == null) {
			selectData = new HashMap<String, String>();
		}
		// Row order follows values(), so a plain HashMap gives rows in no particular order.
		List<String> list = new ArrayList<String>(selectData.values());
		adapter = new ArrayAdapter<String>(mContext,
				R.layout.custom_sinnper_item, list);
		mListView.setAdapter(adapter);
		setTopText(adapter, lableValue);
		// The next click then builds a new popup whose height fits the new rows.
		popup = null;
	}

	public void setAdapterData(HashMap<String, String> data) {
		setAdapterData(data, null);
	}

	public void setOnItemSeletedListener(OnItemSeletedListener lis) {
		changListener = lis;
	}

	public interface OnItemSeletedListener {
		void onItemSeleted(AdapterView<?> parent, View view, int position,
				long id, String value, String key);
	}

	/**
	 * Holds a downward triangle, 15 dp wide and 10 dp tall, as a ShapeDrawable. Only this drawable
	 * is used, as the button's right compound drawable; the View itself is never added to a
	 * layout.
	 */
	@SuppressLint("WrongCall")
	protected final class ArrowView extends View {
		protected ShapeDrawable shape;
		private int width = DeviceUtil.dip2px(mContext, 15);
		private int height = DeviceUtil.dip2px(mContext, 10);

		public ArrowView(Context context, AttributeSet set, View v) {
			super(context, set);

			Path arrowShape = new Path();
			// Traces top-left to top-right to bottom-middle and back, so with a width of 30 and a
			// height of 20 the tip sits at (15, 20).
			arrowShape.moveTo(0, 0);
			arrowShape.lineTo(width, 0);
			arrowShape.lineTo(width / 2, height);
			arrowShape.lineTo(0, 0);

			PathShape p = new PathShape(arrowShape, width, height);
			shape = new ShapeDrawable(p);
			shape.getPaint().setColor(color_id);
			// The bounds are set here because setCompoundDrawables uses a drawable's bounds as
			// they are.
			shape.setBounds(0, 0, width, height);
		}

		public void setColor(int color) {
			shape.getPaint().setColor(color);
		}

		protected Drawable getDrawable() {
			final Canvas canvas = new Canvas();
			shape.draw(canvas);
			onDraw(canvas);
			return shape;
		}
	}

	/**
	 * A ListView that, on each touch-down, swaps its selector drawable according to the row under
	 * the finger.
	 */
	private final class CornerListView extends ListView {
		public CornerListView(Context context) {
			super(context);
		}

		public CornerListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public CornerListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {

			final int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				int itemNum = pointToPosition(x, y);

				// A touch that is not on a row leaves the selector unchanged.
				if (itemNum == AdapterView.INVALID_POSITION)
					break;
				else {
					// A row that is both first and last gets app_list_corner_round. With three
					// rows, touching row 0 selects app_list_corner_round_top, row 2 selects
					// app_list_corner_round_bottom and row 1 selects app_list_corner_shape.
					if (itemNum == 0) {
						if (itemNum == (getAdapter().getCount() - 1))
							setSelector(R.drawable.app_list_corner_round);
						else
							setSelector(R.drawable.app_list_corner_round_top);
					}
					else if (itemNum == getAdapter().getCount() - 1) {

						setSelector(R.drawable.app_list_corner_round_bottom);
					}
					else
						setSelector(R.drawable.app_list_corner_shape);
				}
				break;
			}
			// Always returns the superclass result, so scrolling and row clicks work as in a plain
			// ListView.
			return super.onInterceptTouchEvent(ev);
		}
	}

	/**
	 * Disabling removes the arrow and enabling reattaches it; while no arrow exists, the drawables
	 * are left alone.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (arrow != null) {
			if (!enabled) {
				topButton.setCompoundDrawables(null, null, null, null);
			} else {
				topButton.setCompoundDrawables(null, null, arrow.getDrawable(),
						null);
			}
		}
	}
}
