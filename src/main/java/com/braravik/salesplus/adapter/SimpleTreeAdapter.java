/*
 * Renders tree nodes as rows inflated from list_item, with TreeListViewAdapter supplying the node
 * for each position and calling getConvertView. Rows reuse convertView through a ViewHolder stored
 * as the view's tag. Nodes of type "2" get a larger label, an avatar, a divider line and an arrow.
 * Other nodes show only the optional icon, the name and the job name.
 */
package com.braravik.salesplus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.salesplus.R;
import com.braravik.salesplus.application.DemoApplication;
import com.braravik.salesplus.contactsbean.Node;
import com.braravik.salesplus.contactsbean.TreeListViewAdapter;

import java.util.List;

public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {
	ImageLoader imageLoader = ImageLoader.getInstance();

	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException {

		// All setup, including the initial expand level, is left to TreeListViewAdapter.
		super(mTree, context, datas, defaultExpandLevel);

	}

	@Override
	public View getConvertView(Node node, int position, View convertView,
			ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.id_treenode_icon);
			viewHolder.label = (TextView) convertView
					.findViewById(R.id.id_treenode_label);
			viewHolder.tv_job_name = (TextView) convertView
					.findViewById(R.id.tv_job_name);
			viewHolder.tv_face = (TextView) convertView
					.findViewById(R.id.tv_face);
			viewHolder.iv_face = (ImageView) convertView
					.findViewById(R.id.iv_face);
			viewHolder.iv_arrow = (ImageView) convertView
					.findViewById(R.id.iv_arrow);
			viewHolder.view_line = convertView
					.findViewById(R.id.view_line);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// An icon id of -1 hides the icon with INVISIBLE, which keeps its space in the layout.
		if (node.getIcon() == -1) {
			viewHolder.icon.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(node.getIcon());
		}
		// Because rows are recycled, the label size and every optional view are reset here before
		// the type check. Without this reset, a row reused from a type "2" node would keep its
		// avatar, line and arrow.
		viewHolder.label.setTextSize(16);
		viewHolder.iv_face.setVisibility(View.GONE);
		viewHolder.tv_face.setVisibility(View.GONE);
		viewHolder.view_line.setVisibility(View.GONE);
		viewHolder.iv_arrow.setVisibility(View.GONE);

		if (node.getType().equals("2")) {
			if (node.getUrl() != null && node.getUrl().length() > 0) {
				viewHolder.iv_face.setVisibility(View.VISIBLE);
				imageLoader.displayImage(node.getUrl(), viewHolder.iv_face,
						DemoApplication.getInstance().options_face_yuan);
			} else {
				// Without a URL the last character of the name is shown, so the name must be
				// non-empty: an empty name makes charAt(-1) throw StringIndexOutOfBoundsException.
				viewHolder.tv_face.setVisibility(View.VISIBLE);
				String tx = ""
						+ node.getName().charAt(node.getName().length() - 1);
				viewHolder.tv_face.setText(tx);
				viewHolder.iv_face.setVisibility(View.GONE);
			}
			viewHolder.view_line.setVisibility(View.VISIBLE);
			viewHolder.iv_arrow.setVisibility(View.VISIBLE);
			viewHolder.label.setTextSize(18);
		}

		viewHolder.label.setText(node.getName());
		viewHolder.tv_job_name.setText(node.getJobname());
		return convertView;
	}

	private final class ViewHolder {
		ImageView icon;
		TextView label;
		TextView tv_job_name;
		ImageView iv_face;
		TextView tv_face;
		ImageView iv_arrow;
		View view_line;
	}

}
