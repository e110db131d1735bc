/*
 * Holds one node of the contacts tree: a department or a person, with its parent, children, depth,
 * expand state and icon. Fields are package-private so that TreeHelper and TreeListViewAdapter set
 * them directly.
 */
package com.braravik.salesplus.contactsbean;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录树的一个节点（部门或人员），由TreeHelper从FileBean的@TreeNode*字段生成
 */
public class Node {
	int id;
	int pId;
	String name;
	String url;
	String type;
	String unum;
	String bnum;
	String jobname;
	/** 层级，根为0 */
	int level;
	boolean isExpand;
	/** 展开/收起图标，叶子为-1 */
	int icon = -1;
	Node parent;
	List<Node> children = new ArrayList<Node>();

	public int getIcon() {
		return icon;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getJobname() {
		return jobname;
	}

	public Node getParent() {
		return parent;
	}

	/** 所有上级都展开时才可见 */
	boolean isVisible() {
		// Walks up the parent chain, so a level-2 node is visible only when both its parent and
		// its grandparent are expanded.
		return parent == null || (parent.isExpand && parent.isVisible());
	}
}
