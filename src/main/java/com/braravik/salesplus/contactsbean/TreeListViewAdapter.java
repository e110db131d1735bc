/*
 * Abstract list adapter that shows a tree as indented rows and expands or collapses departments on
 * tap. All nodes are kept in pre-order in mAllNodes. mNodes is the visible subset, rebuilt after
 * each toggle. Subclasses build each row in getConvertView, and this class adds the indent.
 */
package com.braravik.salesplus.contactsbean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 树形列表：点部门展开或收起，点任一行通知OnTreeNodeClickListener
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	/** 全部节点（先序） */
	protected List<Node> mAllNodes;
	/** 可见的节点 */
	protected List<Node> mNodes;
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	/**
	 * Installs its own item click listener on the given ListView, so that list should be the one
	 * using this adapter.
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
		mNodes = TreeHelper.filterVisibleNode(mAllNodes);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the visible rows in mNodes, not mAllNodes.
				Node node = mNodes.get(position);
				// The toggle runs before the listener, so the listener already sees the node's new
				// expand state.
				expandOrCollapse(node);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/** 部门：切换展开状态并刷新可见节点 */
	private void expandOrCollapse(Node node) {
		// Nodes without children are left alone, and their isExpand never changes.
		if (!node.children.isEmpty()) {
			node.isExpand = !node.isExpand;
			TreeHelper.setNodeIcon(node);
			// Filtering the pre-order list again keeps every child directly below its parent.
			mNodes = TreeHelper.filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 按层级缩进
		convertView.setPadding(node.level * 30, 3, 3, 3);
		return convertView;
	}

	/**
	 * Subclasses inflate or reuse the row here and bind the node's data to it.
	 */
	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
