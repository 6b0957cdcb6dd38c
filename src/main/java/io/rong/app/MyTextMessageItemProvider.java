/*
 * Renders plain TextMessage chat items either as raw text or as a clickable list. A list is shown
 * when the text starts with { or [ and parses to a non-empty list. newView inflates a layout with
 * a text view and a list view for each side and caches them in a ViewHolder tag. bindView picks
 * the side from the message direction and the view from the content, then setListHeight grows the
 * list to its full content height. mContext is set in newView and used by MyAdatper to inflate
 * rows and start ShopDetailActivity, so newView must run before any row is built.
 */
package io.rong.app;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.ShopDetailActivity;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.utils.ImageUtils;
import com.utils.JsonParser;
import com.utils.MethodUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.List;

@ProviderTag(messageContent = TextMessage.class)
public class MyTextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {
	
	/**
	 * Overwritten by each newView call, so every adapter uses the context of the most recent
	 * newView.
	 */
	private Context mContext = null;

	@Override
	public View newView(Context context, ViewGroup group) {
		ViewHolder viewHolder = new ViewHolder();
		View view = View.inflate(context, R.layout.rc_mytext, null);
		
		viewHolder.leftView = (TextView) view.findViewById(R.id.textView_left);
		viewHolder.rightView = (TextView) view.findViewById(R.id.textView_right);
		viewHolder.leftListView = (ListView) view.findViewById(R.id.listView_left);
		viewHolder.rightListView = (ListView) view.findViewById(R.id.listView_right);
		view.setTag(viewHolder);
		mContext = context;
		
		return view;
	}

	@Override
	public void bindView(View v, int position, TextMessage content, Message message) {
		try {
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			// Without a cached holder or content, the view is left as it was.
			if (viewHolder == null || content == null)
				return;
			
			// Only SEND counts as outgoing and is drawn on the right; every other direction is
			// drawn on the left.
			boolean left = message.getMessageDirection().equals(Message.MessageDirection.SEND) ? false : true;
			String str = content.getContent();
			
			List<Object> listL = null;
			if (str != null) {
				try {
					// Only text starting with { or [ is parsed. A parse failure is swallowed and
					// leaves listL null, so the message falls back to plain text.
					if(str.startsWith("{") || str.startsWith("[")){
						listL = JsonParser.getListFromJson(str);
					}
				} catch (Exception e) {}
			}
			
			// An empty result also falls back to text; for example "[]" is shown literally as [].
			if(listL != null && listL.size() > 0){
				
				// All four views get an explicit visibility because a recycled item may still show
				// the views from its previous message.
				if (!left) {
					viewHolder.leftView.setVisibility(View.GONE);
					viewHolder.leftListView.setVisibility(View.GONE);
					viewHolder.rightView.setVisibility(View.GONE);
					viewHolder.rightListView.setVisibility(View.VISIBLE);
					viewHolder.rightListView.setAdapter(new MyAdatper(listL));
					setListHeight(viewHolder.rightListView);
				} else {
					viewHolder.leftView.setVisibility(View.GONE);
					viewHolder.rightListView.setVisibility(View.GONE);
					viewHolder.leftListView.setVisibility(View.VISIBLE);
					viewHolder.rightView.setVisibility(View.GONE);
					viewHolder.leftListView.setAdapter(new MyAdatper(listL));
					setListHeight(viewHolder.leftListView);
				}
				
			}else{
				if (!left) {
					viewHolder.leftView.setVisibility(View.GONE);
					viewHolder.leftListView.setVisibility(View.GONE);
					viewHolder.rightListView.setVisibility(View.GONE);
					viewHolder.rightView.setVisibility(View.VISIBLE);
					viewHolder.rightView.setText(str);
				} else {
					viewHolder.leftListView.setVisibility(View.GONE);
					viewHolder.rightListView.setVisibility(View.GONE);
					viewHolder.leftView.setVisibility(View.VISIBLE);
					viewHolder.rightView.setVisibility(View.GONE);
					viewHolder.leftView.setText(str);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Sums each row's height measured with unspecified size, adds one divider between each pair of
	 * rows, then adds the top and bottom padding. Example: 3 rows of 60px, a 2px divider and 8px
	 * padding on each side give 180 + 2*2 + 16 = 200. bindView calls this only with non-empty
	 * lists.
	 */
	public void setListHeight(ListView listView){
		  // 获取ListView对应的Adapter     
        ListAdapter listAdapter = listView.getAdapter();      
        if (listAdapter != null) {  
	        int totalHeight = 0;    
	        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目     
	            // Each row is built fresh with a null convertView, purely so it can be measured.
	            View listItem = listAdapter.getView(i, null, listView);    
	            listItem.measure(0, 0); // 计算子项View 的宽高     
	            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度     
	        }    
	        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();    
	        params.height = totalHeight  
	                + (listView.getDividerHeight() * (listAdapter.getCount() - 1))  
	                  + listView.getPaddingBottom() + listView.getPaddingTop();   
	        // listView.getDividerHeight()获取子项间分隔符占用的高度     
	        // params.height最后得到整个ListView完整显示需要的高度     
	        listView.setLayoutParams(params);
        }
	}
	
	@Override
	public Spannable getContentSummary(TextMessage data) {
		// The summary is the raw content, so list messages show their JSON text.
		return new SpannableString(data.getContent());
	}

	@Override
	public void onItemClick(View view, int position, TextMessage content, Message message) {
		
		// Taps on the bubble are only logged; taps on list rows are handled by each row's own
		// listener.
		Log.e("myLog", "onItemClick:"+content.toString());
	}

	@Override
	public void onItemLongClick(View view, int position, TextMessage content, Message message) {
		Log.e("myLog", "onItemLongClick:"+content.toString());
	}

	class ViewHolder {
		public TextView leftView;
		public TextView rightView;
		public ListView leftListView;
		public ListView rightListView;
	}
	
	/**
	 * Each item is a map parsed from the message JSON. The adapter reads title, img and id from it
	 * and turns each row into a link to ShopDetailActivity.
	 */
	class MyAdatper extends MyBaseAdatper{
		public MyAdatper(List<Object> list){
			super(list);
		}
		public View getView(int position, View convertView, ViewGroup parent) {
	    	ListViewHolder holer = null;
	    	// New rows get their holder stored as a tag further down, which is what lets a
	    	// recycled convertView return it here.
	    	if(convertView == null){
	    		holer = new ListViewHolder();
	    		convertView = View.inflate(mContext, R.layout.item_msg_dianc_show, null);
	    		holer.imgView = (ImageView) convertView.findViewById(R.id.img);
	    		holer.chakText = (TextView) convertView.findViewById(R.id.text);
	    	}else{
	    		holer = (ListViewHolder) convertView.getTag();
	    	}
	    	// Unchecked cast; each list item must be a HashMap.
	    	final HashMap<String, Object> bean= (HashMap<String, Object>) getItem(position);
	    	
	    	// A missing title shows a fixed placeholder text instead.
	    	holer.chakText.setText(MethodUtils.getValueFormMap(bean,"title","标题"));
	    	
	    	ImageUtils.loadImage(MethodUtils.getValueFormMap(bean,"img",""), holer.imgView);
	    	
	    	convertView.setTag(holer);
			// The row's id, or "" when it is absent, is sent to ShopDetailActivity as the extra
			// "rid".
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,ShopDetailActivity.class);
					HashMap<String,Object> map = new HashMap<String,Object>();
		        	intent.putExtra("rid", MethodUtils.getValueFormMap(bean,"id",""));
		        	mContext.startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	static class ListViewHolder{
		public TextView chakText;
		public ImageView imgView;
	}
}
