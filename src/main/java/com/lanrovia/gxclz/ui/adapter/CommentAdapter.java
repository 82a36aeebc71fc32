/*
 * Lists product comments in item_lv_goods_comment rows. Each row shows the user name, the comment
 * text (or a fixed 好评 when blank), one star image per rank point capped at five, the time as
 * month-day hour:minute, and an optional reply. Replies are kept apart from the comments in
 * replyMap, keyed by comment id and added by addReplyMap. A row shows the reply block only when
 * its comment's id has an entry, and replies added after rows are drawn appear once the list is
 * redrawn.
 */
package com.lanrovia.gxclz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.bean.DatumComment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<DatumComment> mDatas;
	private LayoutInflater mInflater;
	/**
	 * Maps comment id to reply text; putting the same id again replaces the earlier reply.
	 */
	private Map<Integer, String> replyMap = new HashMap<Integer, String>();

	private SimpleDateFormat dateFormat;

	public CommentAdapter(Context context, List<DatumComment> datas) {
		mContext = context;
		mDatas = datas;
		mInflater = LayoutInflater.from(mContext);
		
		dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class ViewHolder {
		public TextView item_tv_user;
		public TextView item_tv_comment;
		public LinearLayout item_layout_rank;
		public TextView item_tv_date;
		
		public LinearLayout item_layout_comment_reply;
		public TextView item_tv_comment_reply;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_lv_goods_comment, parent,
					false);
			holder = new ViewHolder();
			holder.item_tv_user = (TextView) convertView.findViewById(R.id.item_tv_user);
			holder.item_tv_comment = (TextView) convertView.findViewById(R.id.item_tv_comment);
			holder.item_layout_rank = (LinearLayout) convertView.findViewById(R.id.item_layout_rank);
			holder.item_tv_date = (TextView) convertView.findViewById(R.id.item_tv_date);
			holder.item_layout_comment_reply = (LinearLayout) convertView.findViewById(R.id.item_layout_comment_reply);
			holder.item_tv_comment_reply = (TextView) convertView.findViewById(R.id.item_tv_comment_reply);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		DatumComment comment = mDatas.get(position);
		
		holder.item_tv_user.setText(comment.getUserName());
		
		String content = comment.getContent();
		holder.item_tv_comment.setText(content==null||content.equals("")?"好评":content);
		// A rank above 5 is written back into the comment itself, so the model holds at most 5
		// after its first bind; a rank of zero or below draws no stars.
		if(comment.getCommentRank()>5)
		    comment.setCommentRank(5);
		// The old stars go first because a recycled row still holds the previous comment's stars;
		// for example, rank 7 becomes 5 and adds five ImageViews.
		holder.item_layout_rank.removeAllViews();
		for(int i=0;i<comment.getCommentRank();i++){
			ImageView imageView=new ImageView(mContext);
			imageView.setImageResource(R.drawable.rank_star);
			holder.item_layout_rank.addView(imageView);
		}
		// Date reads getAddTime as milliseconds since the epoch, and the format uses the device's
		// default time zone.
		holder.item_tv_date.setText(dateFormat.format(new Date(comment.getAddTime())));
		
		String reply = replyMap.get(comment.getCommentId());
		if(reply !=null){
			holder.item_layout_comment_reply.setVisibility(View.VISIBLE);
			holder.item_tv_comment_reply.setText(reply);
		}else{
			// The text is cleared as well as hidden, so a recycled row never keeps another
			// comment's reply.
			holder.item_layout_comment_reply.setVisibility(View.GONE);
			holder.item_tv_comment_reply.setText("");
		}
		
		return convertView;
	}
	
	public void addReplyMap(Integer comment_id,String reply){
		replyMap.put(comment_id, reply);
	}
}
