/*
 * Turns a list of annotated objects into a flat pre-order list of Node. Reflection copies each
 * annotated field, and nodes are then linked to their parents by pId. A depth-first walk assigns
 * level, expand state and icon. filterVisibleNode picks the nodes whose ancestors are all
 * expanded, and TreeListViewAdapter calls it again after each toggle.
 */
package com.braravik.salesplus.contactsbean;

import com.braravik.salesplus.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 把带@TreeNode*注解字段的数据转成树：同一id以最后一条为准（保留首次出现的位置），
 * pId为0或找不到上级的为根，按先序排好
 */
public class TreeHelper {

	public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		Map<Integer, Node> byId = new LinkedHashMap<Integer, Node>();
		for (T t : datas) {
			Node node = new Node();
			// Only fields declared on the object's own class are read, not inherited ones; the id
			// and pId fields must be int and the others String, or getInt or the cast throws.
			for (Field f : t.getClass().getDeclaredFields()) {
				f.setAccessible(true);
				if (f.getAnnotation(TreeNodeId.class) != null) {
					node.id = f.getInt(t);
				} else if (f.getAnnotation(TreeNodePid.class) != null) {
					node.pId = f.getInt(t);
				} else if (f.getAnnotation(TreeNodeLabel.class) != null) {
					node.name = (String) f.get(t);
				} else if (f.getAnnotation(TreeNodeUrl.class) != null) {
					node.url = (String) f.get(t);
				} else if (f.getAnnotation(TreeNodeType.class) != null) {
					node.type = (String) f.get(t);
				} else if (f.getAnnotation(TreeNodeUnum.class) != null) {
					node.unum = (String) f.get(t);
				} else if (f.getAnnotation(TreeNodeBnum.class) != null) {
					node.bnum = (String) f.get(t);
				} else if (f.getAnnotation(TreeNodeJobName.class) != null) {
					node.jobname = (String) f.get(t);
				}
			}
			// A repeated id replaces the stored node, but LinkedHashMap keeps that id at the
			// position where it first appeared.
			byId.put(node.id, node);
		}
		List<Node> roots = new ArrayList<Node>();
		for (Node node : byId.values()) {
			// A pId of 0, or one that matches no id in the list, makes the node a root.
			Node parent = node.pId == 0 ? null : byId.get(node.pId);
			if (parent == null) {
				roots.add(node);
			} else {
				node.parent = parent;
				parent.children.add(node);
			}
		}
		List<Node> sorted = new ArrayList<Node>();
		for (Node root : roots) {
			// Roots are walked in map order, and each root is followed directly by its whole
			// subtree.
			add(sorted, root, 0, defaultExpandLevel);
		}
		return sorted;
	}

	private static void add(List<Node> sorted, Node node, int level, int defaultExpandLevel) {
		node.level = level;
		// With defaultExpandLevel 1, roots at level 0 start expanded and everything below starts
		// collapsed; 0 collapses every node.
		node.isExpand = level < defaultExpandLevel;
		setNodeIcon(node);
		sorted.add(node);
		for (Node child : node.children) {
			add(sorted, child, level + 1, defaultExpandLevel);
		}
	}

	/** 有下级的显示展开/收起图标 */
	static void setNodeIcon(Node node) {
		// The icon depends on isExpand, so it has to be recomputed after every toggle.
		node.icon = node.children.isEmpty() ? -1 : (node.isExpand ? R.drawable.tree_ex : R.drawable.tree_ec);
	}

	/** 可见的节点（上级都已展开） */
	public static List<Node> filterVisibleNode(List<Node> nodes) {
		List<Node> visible = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isVisible()) {
				visible.add(node);
			}
		}
		return visible;
	}
}
