/*
 * Renders MyMessage chat items, the type that MyInputExtendProvider publishes, with the same
 * text-or-list logic as MyTextMessageItemProvider. Text that parses to a non-empty JSON list is
 * shown as clickable rows, on the right for sent messages and on the left otherwise. Any other
 * text is shown as a plain text bubble. The difference lies in the adapter: each row first shows a
 * default drawable. When the item has an img path, the row then loads that image with Universal
 * Image Loader at a fixed square size. mContext, set in newView, is used by the adapter, so
 * newView must run before rows are built.
 */
package io.rong.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.DeviceUtil;
import com.utils.JsonParser;
import com.utils.LogUtils;
import com.utils.MethodUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.HashMap;
import java.util.List;

@ProviderTag(messageContent = MyMessage.class)
public class MyTextMessageItemProvider2 extends IContainerItemProvider.MessageProvider<MyMessage> {

    /**
     * Replaced on each newView call; the adapters always use the latest context.
     */
    private Context mContext = null;
    private Handler handler = null;


    @Override
    public View newView(Context context, ViewGroup group) {
        ViewHolder viewHolder = new ViewHolder();
        View view = View.inflate(context, R.layout.rc_mytext, null);

        viewHolder.leftView = (TextView) view.findViewById(R.id.textView_left);
        viewHolder.rightView = (TextView) view.findViewById(R.id.textView_right);
        viewHolder.leftListView = (ListView) view.findViewById(R.id.listView_left);
        viewHolder.rightListView = (ListView) view.findViewById(R.id.listView_right);
        view.setTag(viewHolder);
        handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
        };
        mContext = context;
        return view;
    }

    @Override
    public void bindView(final View v, int position, final MyMessage content, io.rong.imlib.model.Message message) {
        try {
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            // A missing holder or null content leaves the item untouched.
            if (viewHolder == null || content == null)
                return;

            // Only SEND is treated as outgoing and placed on the right.
            boolean left = message.getMessageDirection().equals(io.rong.imlib.model.Message.MessageDirection.SEND) ? false : true;
            String str = content.getContent();

            List<Object> listL = null;
            if (str != null) {
                try {
                    // Only text starting with { or [ is parsed. Parse errors are swallowed,
                    // leaving listL null, so the text is shown as is.
                    if(str.startsWith("{") || str.startsWith("[")){
                        listL = JsonParser.getListFromJson(str);
                    }
                } catch (Exception e) {}
            }

            // An empty parsed list still falls back to showing the raw text.
            if(listL != null && listL.size() > 0){

                // Every view gets an explicit visibility, because recycled items may still carry
                // the state of the previous message.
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
                    // If the content is null, the text view is set to null as well.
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
     * Total height is the sum of the rows' unconstrained measured heights, plus dividers times
     * (count - 1), plus vertical padding. Example: 2 rows of 50px, a 1px divider and no padding
     * give 100 + 1 = 101. Only non-empty lists reach this method from bindView.
     */
    public void setListHeight(ListView listView){
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                // Passing a null convertView inflates a throwaway row for measuring only.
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
    public Spannable getContentSummary(MyMessage data) {
        // The raw content becomes the summary, so list messages appear as JSON text.
        return new SpannableString(data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, MyMessage content, io.rong.imlib.model.Message message) {

        // Bubble taps are only logged; row taps are handled by listeners set in MyAdatper.
        Log.e("myLog", "onItemClick:"+content.toString());
    }

    @Override
    public void onItemLongClick(View view, int position, MyMessage content, io.rong.imlib.model.Message message) {
        Log.e("myLog", "onItemLongClick:" + content.toString());
    }

    class ViewHolder {
        public TextView leftView;
        public TextView rightView;
        public ListView leftListView;
        public ListView rightListView;
    }

    /**
     * Rows come from maps with the keys title, img and id, the keys MyInputExtendProvider writes.
     */
    class MyAdatper extends MyBaseAdatper {
        public MyAdatper(List<Object> list) {
            super(list);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holer = null;
            // The holder is attached as a tag below, so a recycled convertView can hand it back
            // here.
            if (convertView == null) {
                holer = new ListViewHolder();
                convertView = View.inflate(mContext, R.layout.item_msg_dianc_show, null);
                holer.imgView = (ImageView) convertView.findViewById(R.id.img);
                holer.chakText = (TextView) convertView.findViewById(R.id.text);
            } else {
                holer = (ListViewHolder) convertView.getTag();
            }
            // Unchecked cast; each list item must be a HashMap.
            final HashMap<String, Object> bean = (HashMap<String, Object>) getItem(position);

            holer.chakText.setText(MethodUtils.getValueFormMap(bean, "title", "标题"));
            // The default drawable is set before any load, so a recycled row does not keep its
            // previous image. The default also stays when the path is empty.
            holer.imgView.setImageResource(R.drawable.cai_def);
            LogUtils.showLog("myRy", "img:" + MethodUtils.getValueFormMap(bean,"img",""));

            convertView.setTag(holer);
            final String imgPath = MethodUtils.getValueFormMap(bean,"img","");
            // With an empty path no request is made, and the row keeps the default image.
            if(!TextUtils.isEmpty(imgPath)){
                // The same value is used for both width and height, which makes the target size
                // square.
                int w_h = DeviceUtil.dip2px(mContext, 40);
                ImageSize imageSize = new ImageSize(w_h, w_h); // 设置图片大小
                final ImageView image = holer.imgView;
                // The same default drawable is used for stub, empty-URI and failure cases. Results
                // are cached in memory and on disk. RGB_565 stores 2 bytes per pixel instead of
                // the 4 of ARGB_8888.
                DisplayImageOptions cyclo_options = new DisplayImageOptions.Builder().showStubImage(R.drawable.cai_def) // 设置图片下载期间显示的图片
                        .showImageForEmptyUri(R.drawable.cai_def) // 设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnFail(R.drawable.cai_def) // 设置图片加载或解码过程中发生错误显示的图片
                        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                        .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                        .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片以如何的编码方式显示
                        .build();
                // loadImage does not attach the bitmap to a view by itself, so the listener below
                // sets it on the captured ImageView.
                ImageLoader.getInstance().loadImage(imgPath, imageSize, cyclo_options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A null bitmap leaves the default drawable in place.
                        if (loadedImage != null) {
                            if(image!=null){
                                image.setImageBitmap(loadedImage);
                            }
                        }
                    }
                });
            }
            // Tapping a row opens ShopDetailActivity with the extra "rid" set to the row's id, or
            // "" when the id is missing.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, ShopDetailActivity.class);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    intent.putExtra("rid", MethodUtils.getValueFormMap(bean, "id", ""));
                    mContext.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    static class ListViewHolder {
        public TextView chakText;
        public ImageView imgView;
    }
}
