/*
 * Keeps a Swing JTree of report pages and their contents entries in step with a viewer. Each tree
 * node holds a NodeEntry whose index points into nodeStore, a list of NodeData records carrying
 * page index, parent page index, depth, icon and child list, and tree nodes reach their data only
 * through that index. Pages come in through openNode, insertNode and insertChild, contents entries
 * through appendNode, and shiftIndexes and shiftIndexesRemoved renumber pages when a page is
 * inserted or taken away. Selecting in the tree calls back into actions.viewer to select a report
 * or show a bookmark. initRoot must run before any insert, since rootNode is null until then.
 */
package oz.viewer.console;

import java.util.NoSuchElementException;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import app.core.IntList;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.ReportPage;
import oz.viewer.controller.ViewerActions;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.ui.form.TreeBase;
import oz.viewer.form.ViewerUtil;

public class TreeView extends TreeBase {
	/**
	 * Records addressed by position; this class only appends, replaces or clears them, so an index
	 * held by a NodeEntry stays valid until initRoot clears the store.
	 */
	private ObjectList nodeStore = new ObjectList(NodeData.class);
	private TreeNode rootNode;
	private String title=null;
	private TreeNode selectedNode;
	private boolean highlight;
	/**
	 * Set through setContext; autoSelect decides whether inserts select page 0, and either flag
	 * makes openNode call movePage after a renumbered insert.
	 */
	private boolean autoSelect=false,autoExpand=false;
	/**
	 * appendNode reuses cursorNode as the starting point while consecutive entries belong to the
	 * page in lastIndex, sparing a full tree search.
	 */
	private TreeNode cursorNode;
	private int lastIndex;
	/**
	 * modified and pendingIndex are set by shiftIndexes when it renumbers the first page, and
	 * openNode then inserts the new child at pendingIndex.
	 */
	private boolean modified;
	/**
	 * The last page node built by insertNode, used by openNode as the parent when neither a title
	 * nor a parent index is given.
	 */
	private TreeNode pendingNode;
	private int pendingIndex=-1; 

	public TreeView(String title) {
		autoExpand=false;
		autoSelect=false;
		lastIndex=-1;
		cursorNode=null;
		this.title=title;
		selectedNode=null;
		highlight=false;
		JTree tree = getTree();
		tree.setEditable(false);
		tree.addTreeSelectionListener(this);
		
		tree.setCellRenderer(new NodeCellRenderer(this));
	}

	public void setContext(ViewerActions actions, boolean boolAutoSel, boolean boolAutoExp) {
		this.actions=actions;
		autoSelect=boolAutoSel;
		autoExpand=boolAutoExp;
	}

	public JTree getTree() {
		return tree;
	}

	/**
	 * Clears the store and builds a fresh root, so the root's record takes the first slot; the
	 * root is named from title, which renameRoot also updates.
	 */
	public void initRoot() {
		nodeStore.clear();
		String txt=title;
		NodeData data=new NodeData();
		data.isPage=true;
		// 99999 marks the root entry and the parent of top-level pages
		data.pageIndex=99999;
		// Pages carry depth -1, which appendNode's climb relies on to stop at the page node.
		data.depth=-1;
		data.description="";
		data.icon=ViewerUtil.rootNodeIcon;
		data.name=txt;
		data.children=new IntList();
		NodeEntry nd=new NodeEntry(txt,nodeStore.size()); nodeStore.add(data);
		nd.icon=data.icon;
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(nd);
		root.setAllowsChildren(true);
		DefaultTreeModel model = ((DefaultTreeModel) getTree().getModel());
		model.setRoot(root);
		rootNode=root;		
	}

	/**
	 * Pages with a negative index are ignored, the root's 99999 selects nothing, other pages go to
	 * selectReport, and contents entries go to showBookmark with their stored page, depth, group
	 * and extra values.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		// While suppressed is set, selection changes make no viewer calls.
		if (suppressed) return;
		DefaultMutableTreeNode node;
		node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
		NodeEntry nd;
		int index=-1;
		Integer ind;
		NodeData data;
		nd = (NodeEntry) node.getUserObject();
		ind = nd.index;
		data = (NodeData) nodeStore.get(ind.intValue());
		if (data.isPage) {
			if (data.pageIndex<0) return;
			index=data.pageIndex;
			if (index!=99999) actions.viewer.selectReport(index);
		} else {
			actions.viewer.showBookmark(data.name,data.pageIndex,data.depth,data.groupId,data.extra);
		}
	}
	
	/**
	 * Only a deferred page yields a title: from its parent the loop climbs through deferred
	 * ancestors, leaving in pi the page index of the last deferred page reached and returning that
	 * ancestor's description. Example: deferred page 5 under deferred page 3 under the top level
	 * gives pi 3 and page 3's description; if page 3 were not deferred the result is empty with pi
	 * 5. A non-deferred page returns an empty string and leaves pi alone.
	 */
	public String findTitle(int index, IntRef pi) {
		NodeData data;
		int i,j;
		int pi1;
		data = null;
		pi1 = -1;
		i = 0;
		String txt="";
		while (i<nodeStore.size()) {
			data = (NodeData) nodeStore.get(i);
			if (data.isPage && data.pageIndex == index) {
				if (data.deferred) {
					pi1 = data.parentIndex;
					pi.value = data.pageIndex;
				} else data=null;
				break;
			}
			i = i+1;
		}
		// A deferred top-level page has no ancestor title, so the result is empty while pi already
		// holds the page.
		if (pi1 == 99999) return txt;
		while (data!=null) {
			data=null;
			j = 0;
			while (j<nodeStore.size()) {
				data = (NodeData) nodeStore.get(j);
				if (data.pageIndex == pi1) {
					if (data.deferred) pi.value = data.pageIndex;
					else data=null;
					break;			
				}
				j = j+1;
			}
			if(data != null) {
				pi1 = data.parentIndex;
				txt = data.description;
				if (!data.deferred) break;
			}
			if (pi1 == 99999) break;
		}
		return txt;
	}

	/**
	 * Returns the largest page index below pageIndex among non-deferred records sharing
	 * pageIndex's parent, or -1 when none exists; with no record for pageIndex the parent stays
	 * 99999, so top-level records are searched. Example: siblings 2 (shown), 4 (deferred) and 6
	 * give 2 for findPrevIndex(6).
	 */
	public int findPrevIndex(int pageIndex) {
		int pi,j,i;
		NodeData data;		
		i=-1;
		pi=99999;
		data=null;
		for(j=0;j<nodeStore.size();j++) {
			data = (NodeData) nodeStore.get(j);
			if (data.pageIndex == pageIndex) {
				pi=data.parentIndex;
				break;
			}
		}
		for(j=0;j<nodeStore.size();j++) {
			data = (NodeData) nodeStore.get(j);
			if ((data.parentIndex==pi) && (data.pageIndex<pageIndex) && (!data.deferred) && (data.pageIndex>i)) {
				i=data.pageIndex;
			}
		}		
		return i;
	}

	/**
	 * Adds a top-level page, or with reloaded set shows again a page whose record already exists;
	 * a page that already has a node is ignored, so duplicates never get a second node.
	 */
	public void insertNode(int pageIndex, String name, boolean reloaded, boolean deferred, String description, int selected) {
		TreeNode parent;
		TreeNode node;
		DefaultMutableTreeNode root;
		DefaultMutableTreeNode child;
		NodeEntry nd;
		NodeData data;		
		Integer ind;
		int i,pi;		
		data=null;
		parent=rootNode;
		node=findByIndex(rootNode,pageIndex);
		if (node!=null) return;
		node=null;
		if (pageIndex==0) node=null;
		else if (reloaded) {
			pi=findPrevIndex(pageIndex);
			if (pi>-1) node=findByIndex(rootNode,pi);
		} else node=findByIndex(rootNode,pageIndex-1);
		// A reloaded page goes under the node of its stored parent index; a top-level page's 99999
		// matches the root record.
		if(reloaded) {
			for (i=0;i<nodeStore.size();i++) {
				data = (NodeData)nodeStore.get(i);
				if (data.pageIndex==pageIndex) {
					parent=findByIndex(rootNode,data.parentIndex);
					break;
				}
			}		
		}		
		data=null;
		ind=-1;
		// A reload reuses the stored record, unhides its report and clears deferred instead of
		// creating a new record.
		if (reloaded) {
			for (i=0;i<nodeStore.size();i++) {
				data = (NodeData)nodeStore.get(i);
				if (data.pageIndex==pageIndex) {
					actions.viewer.getReportById(pageIndex).setHidden(false);
					data.deferred=false;
					ind=i;
					break;
				}
			}
		} else {
			data = new NodeData();
			data.deferred=deferred;
			data.isPage=true;
			data.pageIndex=pageIndex;
			data.description=description;
			data.depth=-1;
			// New pages from here are always top-level, so the parent is the root marker and name
			// serves as both key and label.
			data.parentIndex=99999;
			data.key=name;
			data.name=name;
			data.icon=ViewerUtil.reportNodeIcon;
			data.children=new IntList();
			ind=nodeStore.size(); nodeStore.add(data);
		}
		// A deferred page gets a record but no tree node; it only appears when a later reloaded
		// insert builds one.
		if (!deferred) {
			nd=new NodeEntry(data.name,ind.intValue());
			nd.icon=data.icon;
			child=new DefaultMutableTreeNode(nd);
			// Remembered so openNode can hang child pages on it and the stored children below can
			// be rebuilt under it.
			pendingNode=child;
			root = (DefaultMutableTreeNode) parent;
			root.add((DefaultMutableTreeNode) child);
			TreePath path = new TreePath(((DefaultMutableTreeNode) rootNode).getPath());			
			getTree().expandPath(path);
			// && binds tighter than ||, so the root's path is selected when autoSelect is off and
			// this is page 0, or when selected names this page; the new node itself is not
			// selected.
			if (!reloaded) if (!autoSelect && pageIndex==0 || 
				selected!=-1 && selected==pageIndex) getTree().setSelectionPath(path); 
			getTree().updateUI();
		}
		// A reloaded page is shown again in the viewer whether or not a node was built for it.
		if (reloaded)
			actions.viewer.showReport(pageIndex,true);
		// A newly created record has no children, so only reloads rebuild a subtree here.
		if (!deferred && data.children.size()>0) {
			insertChildren(data.children,pendingNode);
		}
	}

	/**
	 * Depth-first rebuild of stored child records below parent: each record's report is unhidden,
	 * marked not deferred and given a fresh node, pages are shown in the viewer, and then the
	 * record's own children follow.
	 */
	private void insertChildren(IntList children, TreeNode parent) {
		DefaultMutableTreeNode n;
		int i;
		DefaultMutableTreeNode pc=null;
		NodeEntry nd;
		TreePath path;
		Integer ind;
		NodeData data;
		
		for(i=0;i<children.size();i++) {
			n=null;
			ind=children.get(i);
			data = (NodeData) nodeStore.get(ind.intValue());
			actions.viewer.getReportById(data.pageIndex).setHidden(false);
			data.deferred = false;
			nd=new NodeEntry(data.name,ind.intValue());
			nd.icon=data.icon;
			n=new DefaultMutableTreeNode(nd);			
			pc = (DefaultMutableTreeNode) parent;
			pc.add((DefaultMutableTreeNode) n);
			path = new TreePath(((DefaultMutableTreeNode) parent).getPath());
			getTree().expandPath(path);
			getTree().updateUI();
			if (data.isPage)
				actions.viewer.showReport(data.pageIndex,true);			
			insertChildren(data.children,n);
		}
	}

	/**
	 * Adds a page below treeNode, or on reload shows its stored record again; new records take the
	 * contents icon instead of the report icon.
	 */
	public void insertChild(TreeNode treeNode, int pageIndex, String name, boolean reloaded, boolean deferred, String description) {
		NodeData data = null;
		DefaultMutableTreeNode parent;
		TreePath path;
		DefaultMutableTreeNode child;
		NodeEntry nd;
		int i;		
		Integer ind;	
		parent=(DefaultMutableTreeNode)treeNode;
		data=null;
		ind=-1;
		if (reloaded) {
			for (i=0;i<nodeStore.size();i++) {
				data = (NodeData)nodeStore.get(i);
				if (data.pageIndex==pageIndex) {
					actions.viewer.getReportById(pageIndex).setHidden(false);
					data.deferred = false;
					ind=i;
					break;
				}
			}
		} else {
			data = new NodeData();
			data.isPage=true;
			data.deferred=deferred;
			data.pageIndex=pageIndex;
			data.description=description;
			data.depth=-1;
			data.name=name;
			data.icon=ViewerUtil.contentsNodeIcon;
			data.children=new IntList();
			ind=nodeStore.size(); nodeStore.add(data);
		}
		child=null;
		if (!deferred) {
			nd=new NodeEntry(data.name,ind.intValue());
			nd.icon=data.icon;
			child=new DefaultMutableTreeNode(nd);
			parent.add(child);
			path = new TreePath(parent.getPath());
			getTree().expandPath(path);
			// Selects the parent's path, not the new node, when autoSelect is off or this is page
			// 0.
			if (!autoSelect || pageIndex==0) getTree().setSelectionPath(path);
		}
		// Only a first insert links the record to its parent's children and parentIndex;
		// insertChildren and findTitle later follow these links.
		if (!reloaded) {
			Integer parentInd=((NodeEntry)parent.getUserObject()).index;
			NodeData n = (NodeData)nodeStore.get(parentInd.intValue());
			n.children.add(ind.intValue());
			data.parentIndex=n.pageIndex;
		}
		// A deferred insert leaves child null, so no stored children are rebuilt then.
		if (data.children.size()>0) {
			if (child!=null) insertChildren(data.children,(TreeNode)child);
		}
		getTree().updateUI();
	}

	/**
	 * Hides pages in a subtree: the first child is visited with up false, which carries the walk
	 * across that child's siblings, while the starting node (up true) leaves its own siblings
	 * alone. Each page is handled after its descendants: its report is hidden, dropped from view
	 * and marked deferred, the starting node included.
	 */
	private void setVisibleRecursive(TreeNode treeNode, boolean up) {
		NodeData data = null;
		DefaultMutableTreeNode parent;
		TreeNode child,sibling;
		Integer ind;
		if (treeNode==null) return;
		parent=(DefaultMutableTreeNode)treeNode;
		ind=((NodeEntry)parent.getUserObject()).index;
		data=(NodeData)nodeStore.get(ind.intValue());			
		child=null;
		// DefaultMutableTreeNode.getFirstChild throws NoSuchElementException on a node without
		// children; catching it leaves child null, which ends that branch.
		try {
			child=parent.getFirstChild();
		} catch (NoSuchElementException e) {};
		setVisibleRecursive(child,false);
		if (!up) {
			sibling=parent.getNextSibling();			
			setVisibleRecursive(sibling,false);
		}
		if (data.isPage) {
			actions.viewer.getReportById(data.pageIndex).setHidden(true);
			actions.viewer.showReport(data.pageIndex,false);				
			data.deferred = true;
		}
	}

	/**
	 * Returns true only for a page node with the given index, which is then removed (rm) or
	 * selected; contents nodes return false with no effect. With hide set the node's subtree is
	 * marked deferred and hidden first, even when the index does not match.
	 */
	public boolean removeMatching(TreeNode treeNode, int pageIndex, boolean rm, boolean hide) {
		NodeData data = null;
		DefaultMutableTreeNode parent;
		Integer ind;
		if (treeNode==null) return false;
		parent=(DefaultMutableTreeNode)treeNode;
		ind=((NodeEntry)parent.getUserObject()).index;
		data=(NodeData)nodeStore.get(ind.intValue());			
		if (!data.isPage) return false;
		if (hide) {
			data.deferred = true;
			setVisibleRecursive(treeNode,true);
		}
		if (data.pageIndex==pageIndex) {
			if (rm) {
				// Contents entries of the page are cleared before the page node itself is detached
				// from its parent.
				removeNodesWithIndex(treeNode,pageIndex,hide);
				((DefaultTreeModel) getTree().getModel()).removeNodeFromParent((DefaultMutableTreeNode) parent);				
			} else {
				getTree().setSelectionPath(new TreePath(((DefaultMutableTreeNode)treeNode).getPath()));
			}
			return true;
		}
		return false;
	}

	/**
	 * Removes the page node via selectIndexNode, which does nothing unless some node is selected,
	 * then renumbers the remaining nodes; with hide set, shiftIndexesRemoved keeps the numbers and
	 * only repoints nodes.
	 */
	public void removeIndex(int pageIndex, boolean hide) {
		TreeNode node;
		node = findByIndex(rootNode,pageIndex);		
		if (node==null) return;
		selectIndexNode(node,pageIndex,hide);
		lastIndex--;
		if (((DefaultMutableTreeNode)getTree().getModel().getRoot()).getChildCount()>0)		
			shiftIndexesRemoved(pageIndex,((DefaultMutableTreeNode)getTree().getModel().getRoot()).getFirstChild(),null,hide);
		modified=false;
	}

	/**
	 * Rejects a selection whose first child is a page other than the root record, reporting the
	 * error code pair; leaves and nodes whose first child is a contents entry pass.
	 */
	public boolean isSelectionValid() {
		if (getTree().getSelectionPath()==null) return false;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)getTree().getSelectionPath().getLastPathComponent();
		DefaultMutableTreeNode child;		
		Integer ind;
		NodeData data;
		if (!node.isLeaf() && (child=(DefaultMutableTreeNode)node.getFirstChild())!=null) {
			ind=((NodeEntry)child.getUserObject()).index;
			data=(NodeData)nodeStore.get(ind.intValue());			
			if (data.isPage && data.pageIndex!=99999) {
				ErrorReporter.reportCode(1020150000,1020150001);
				return false;
			}
		}
		return true;
	}

	/**
	 * Looks inside treeNode, its subtree and its later siblings first, and with hide falls back to
	 * a search from the root.
	 */
	public void selectIndexNode(TreeNode treeNode, int pageIndex, boolean hide) {
		TreeNode node2;
		if (getTree().getSelectionPath()==null) return;
		node2 = findByIndex(treeNode,pageIndex);		
		if (hide && node2==null) node2=findByIndex(rootNode,pageIndex);
		removeMatching(node2,pageIndex,true,hide);
	}

	/**
	 * Clears the contents entries of the selected page when it matches pageIndex but leaves the
	 * page node in place; lastIndex drops whenever a selection exists, even without a match.
	 */
	public void removeSelected(int pageIndex) {
		if (getTree().getSelectionPath()==null) return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) getTree().getSelectionPath().getLastPathComponent();
		if (node==null) return;
		NodeData data = null;
		Integer ind;
		ind=((NodeEntry)node.getUserObject()).index;
		data=(NodeData)nodeStore.get(ind.intValue());			
		if (!data.isPage) return;
		if (data.pageIndex==pageIndex) removeNodesWithIndex(node,pageIndex,false);
		lastIndex--;
	}

	/**
	 * Routes a page to insertNode or insertChild. Note that this method's deferred and widgets
	 * fill insertNode's and insertChild's reloaded and deferred parameters, in that order.
	 */
	public void openNode(int pageIndex, String name, boolean create, boolean reloaded, int parentIndex, boolean deferred, 
		boolean widgets, String description, String pageTitle, int selected) {
		if (reloaded) {
			insertNode(pageIndex, name, deferred, widgets, description, selected);
		} else if (create) {
			// Cleared so a value left from an earlier insert cannot be used when shiftIndexes
			// renumbers nothing.
			pendingIndex=-1;
			TreeNode matchingMetaNode=null;
			// The parent is looked up by case-insensitive description first, then by page index,
			// then the last node from insertNode; with none found an error is sent and the page
			// goes to the top level.
			if (pageTitle.length()>0) matchingMetaNode=findByTitle(pageTitle);
			else if (parentIndex!=-1) matchingMetaNode=findNode(parentIndex);
			else matchingMetaNode=pendingNode;
			if (matchingMetaNode==null) {
				OZ.SEND_ERROR("parent report dose not exist");			
				insertNode(pageIndex, name, deferred, widgets, description, selected);
			} else {
				NodeData data;
				Integer ind=((NodeEntry)((DefaultMutableTreeNode)matchingMetaNode).getUserObject()).index;
				data = (NodeData) nodeStore.get(ind.intValue());
				// A contents entry cannot take child pages, so nothing is inserted.
				if (!data.isPage) return;
				DefaultMutableTreeNode root = (DefaultMutableTreeNode)getTree().getModel().getRoot();
				TreeNode children = root.getFirstChild();
				if (!deferred)
					shiftIndexes(data.pageIndex,children,matchingMetaNode);
				if (modified) {
					// After a renumbering the child takes pendingIndex and insertPage is called
					// for it; with autoSelect or autoExpand on, movePage is called with
					// pendingIndex and pageIndex.
					insertChild(matchingMetaNode, pendingIndex, name, deferred, widgets, description);
					actions.viewer.insertPage(pendingIndex);					
					if (autoSelect||autoExpand) actions.viewer.movePage(pendingIndex,pageIndex);
				} else insertChild(matchingMetaNode, pageIndex, name, deferred, widgets, description);
				modified=false;
			}
		} else insertNode(pageIndex, name, deferred, widgets, description, selected);	
	}

	/**
	 * Preorder search over treeNode, its subtree and its later siblings for the first page whose
	 * description gives 0 from OZ.compareIgnoreCase against title; returns null when none matches.
	 */
	public TreeNode findNodeByTitle(TreeNode treeNode, String title) {
		TreeNode treeNode2 = null;
		NodeData data = null;
		DefaultMutableTreeNode parent;
		Integer ind;
		if (treeNode==null) return null;
		parent=(DefaultMutableTreeNode)treeNode;
		ind=((NodeEntry)parent.getUserObject()).index;
		data=(NodeData)nodeStore.get(ind.intValue());			
		if (OZ.compareIgnoreCase(title,data.description) == 0 && data.isPage) return treeNode;
		if (!parent.isLeaf()) {
			treeNode2 = findNodeByTitle(parent.getFirstChild(),title);
		}
		if (treeNode2 != null) return treeNode2;
		treeNode2 = findNodeByTitle(parent.getNextSibling(),title);
		if (treeNode2 != null) return treeNode2;
		return treeNode2;
	}

	/**
	 * Same preorder walk as findNodeByTitle, matching page nodes on page index; 99999 finds the
	 * root, and contents entries never match.
	 */
	public TreeNode findByIndex(TreeNode treeNode, int pageIndex) {
		TreeNode treeNode2 = null;
		NodeData data = null;
		DefaultMutableTreeNode parent;
		Integer ind;
		if (treeNode==null) return null;
		parent=(DefaultMutableTreeNode)treeNode;
		ind=((NodeEntry)parent.getUserObject()).index;
		data=(NodeData)nodeStore.get(ind.intValue());			
		if (data.pageIndex==pageIndex && data.isPage) return treeNode;
		if (!parent.isLeaf()) treeNode2 = findByIndex(parent.getFirstChild(),pageIndex);
		if (treeNode2!=null) return treeNode2;
		treeNode2 = findByIndex(parent.getNextSibling(),pageIndex);
		if (treeNode2!=null) return treeNode2;
		return treeNode2;
	}

	public TreeNode findByTitle(String title) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)getTree().getModel().getRoot();
		TreeNode node2 = null;
		node2 = findNodeByTitle(root,title);
		return node2;
	}	

	public TreeNode findNode(int parentIndex) {
		DefaultMutableTreeNode child2 = (DefaultMutableTreeNode)getTree().getModel().getRoot();
		TreeNode node2 = null;
		node2 = findByIndex(child2,parentIndex);
		return node2;
	}

	/**
	 * Adds one to the index of every node, pages and contents entries alike, above pageIndex in a
	 * preorder walk from Node through its later siblings. Each moved record is appended again at a
	 * new store slot and the node gets a new NodeEntry pointing there. Meeting a direct child of
	 * skipNode above pageIndex ends that branch, including that child's later siblings. Example: a
	 * child page under page 2 with top-level pages 3 and 4 after it moves them to 4 and 5 and
	 * leaves pendingIndex 3.
	 */
	public void shiftIndexes(int pageIndex, TreeNode Node, TreeNode skipNode) {
		NodeData data;
		if (Node!=null) {
			Integer ind;
			ind = ((NodeEntry) ((DefaultMutableTreeNode) Node).getUserObject()).index;
			data = (NodeData) nodeStore.get(ind.intValue());			
			TreeNode parent2=Node.getParent();
			if (data.pageIndex > pageIndex && skipNode!=parent2) {
				data.pageIndex++;
				ind=nodeStore.size(); nodeStore.add(data);
				NodeEntry nd=new NodeEntry(data.name,ind.intValue());
				nd.icon=data.icon;
				((DefaultMutableTreeNode)Node).setUserObject(nd);
				// Only the first move records pendingIndex, the number that moved record held
				// before, and calls insertPage for it.
				if (!modified) {
					pendingIndex=(int)(data.pageIndex-1);
					actions.viewer.insertPage(pendingIndex);				
				}
				modified=true;
			} else if (data.pageIndex > pageIndex && skipNode==parent2) return;				
			if (!((DefaultMutableTreeNode) Node).isLeaf()) {
				shiftIndexes(pageIndex, ((DefaultMutableTreeNode) Node).getFirstChild(),skipNode);
			}
			shiftIndexes(pageIndex, ((DefaultMutableTreeNode) Node).getNextSibling(),skipNode);
		}
	}

	/**
	 * Mirror of shiftIndexes for a removal: every node above pageIndex is re-stored and repointed,
	 * and its index lowers by one unless hide is set, so hidden pages keep their numbers.
	 */
	public void shiftIndexesRemoved(int pageIndex, TreeNode Node, TreeNode skipNode, boolean hide) {
		NodeData data;
		if (Node!=null) {
			Integer ind;
			ind = ((NodeEntry) ((DefaultMutableTreeNode) Node).getUserObject()).index;
			data = (NodeData) nodeStore.get(ind.intValue());
			if (data.pageIndex>pageIndex) {
				if (!hide) data.pageIndex--;
				ind=nodeStore.size(); nodeStore.add(data);
				NodeEntry nd=new NodeEntry(data.name,ind.intValue());
				nd.icon=data.icon;
				((DefaultMutableTreeNode)Node).setUserObject(nd);
			}				
			if (((DefaultMutableTreeNode) Node).getChildCount()>0) {
				shiftIndexesRemoved(pageIndex, ((DefaultMutableTreeNode) Node).getFirstChild(),skipNode,hide);
			}	
			shiftIndexesRemoved(pageIndex, ((DefaultMutableTreeNode) Node).getNextSibling(),skipNode,hide);
		}
	}

	/**
	 * Adds a contents entry for the view's page, with sortVal stored as extra, sortVal2 as depth
	 * and groupIndex as groupId. Starting at the last entry added, the loop climbs while the new
	 * depth is not above the current node's depth; pages have depth -1, so it stops at the page
	 * node for depths 0 and up. Example: depths 0, 1, 1, 0 place the second under the first, the
	 * third beside the second, and the fourth back under the page.
	 */
	public void appendNode(DocumentView view,  String title, int sortVal, int sortVal2, int groupIndex) {
		// the report's node carries its saved index (addToTree -> openNode)
		int pageIndex=view.getSavedIndex();
		if (lastIndex!=pageIndex) cursorNode=findByIndex((TreeNode)getTree().getModel().getRoot(),pageIndex);
		if (cursorNode==null) return;
		Integer ind=((NodeEntry)((DefaultMutableTreeNode)cursorNode).getUserObject()).index;
		NodeData data = (NodeData) nodeStore.get(ind.intValue());
		// A cursor left on another page's node is replaced by a search from the root.
		if (data.pageIndex!=pageIndex) {			
			cursorNode=findByIndex(rootNode,pageIndex);
			if (cursorNode==null) return;	
			ind=((NodeEntry)((DefaultMutableTreeNode)cursorNode).getUserObject()).index;
			data = (NodeData) nodeStore.get(ind.intValue());				
		}
		TreeNode par=cursorNode;
		while (sortVal2<=data.depth) {
			par=par.getParent();
			ind=((NodeEntry)((DefaultMutableTreeNode)par).getUserObject()).index;
			data = (NodeData) nodeStore.get(ind.intValue());			
		}
		DefaultMutableTreeNode child=null;		
		data = new NodeData();		
		data.isPage=false;
		data.pageIndex=pageIndex;		
		data.extra=sortVal;
		data.depth=sortVal2;
		data.groupId=groupIndex;
		data.description="";
		data.name=title;
		data.icon=ViewerUtil.contentsNodeIcon;
		data.children=new IntList();		
		ind=nodeStore.size(); nodeStore.add(data);
		NodeEntry nd=new NodeEntry(data.name,ind.intValue());
		nd.icon=data.icon;
		child=new DefaultMutableTreeNode(nd);		
		((DefaultMutableTreeNode)par).add(child);
		Integer parentInd=((NodeEntry)((DefaultMutableTreeNode)par).getUserObject()).index;
		NodeData parentData = (NodeData) nodeStore.get(parentInd.intValue());
		// The parent's child list records the entry so insertChildren can rebuild it after the
		// page is hidden and shown again.
		parentData.children.add(ind.intValue());
		getTree().expandPath(new TreePath(((DefaultMutableTreeNode)par).getPath()));
		cursorNode=child;
		lastIndex=pageIndex;
		// update component reference if present
		ReportPage cp = view.getRenderer().findComponent(sortVal, true);
		// The report part found for sortVal gets the new node so it can point back to its entry.
		if (cp!=null) cp.setTreeNode(child);
		getTree().updateUI();
	}

	/** a contents entry of the report (command 1131): title, page number, TOC level and y, as appendNode takes them */
	public void addItem(DocumentView view, String key, int type, int oldValue, int newValue) {
		// key becomes the title, type sortVal, oldValue sortVal2 and newValue groupIndex.
		appendNode(view, key, type, oldValue, newValue);
	}

	/** the node of sequence seq is selected when added and hidden when taken away */
	public void update(int seq, boolean isAdd) {
		// Removal passes hide as true, so the page's subtree is only hidden and later pages keep
		// their numbers.
		if (isAdd) selectByIndex(seq);
		else removeIndex(seq, true);
	}

	/** the tree is drawn again; an index above 0 is selected */
	public void refresh(int index) {
		getTree().updateUI();
		if (index > 0) selectByIndex(index);
	}

	/**
	 * Stored and returned only; nothing in this class reads it.
	 */
	private int treeMode;
	public void setTreeMode(int mode) { treeMode = mode; }
	public int getTreeMode() { return treeMode; }

	public void setHighlight(boolean boolHighlight) {
		highlight=boolHighlight;		
	}

	/**
	 * Selection runs through removeMatching with rm false, starting below the root so the root
	 * itself is never selected.
	 */
	public void selectByIndex(int index) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)getTree().getModel().getRoot();
		selectChildren(root,index);
	}

	public void selectChildren(TreeNode node, int index) {
		if (node==null) return;
		if (!node.isLeaf()) {
			selectMatching(((DefaultMutableTreeNode)node).getFirstChild(),index);
		}		
	}

	/**
	 * Checks node and then each later sibling, descending into non-leaf nodes; the first match in
	 * this sibling chain ends the walk, but a match inside a subtree does not, so later siblings
	 * are still checked.
	 */
	public void selectMatching(TreeNode node, int index) {
		if (node==null) return;
		if (removeMatching(node,index,false,false)) return;
		while (node!=null) {
			if (removeMatching(node,index,false,false)) {
				return;
			}
			if (!node.isLeaf()) {
				selectMatching(((DefaultMutableTreeNode)node).getFirstChild(),index);
			}		
			node=((DefaultMutableTreeNode)node).getNextSibling();
		}
	}

	/**
	 * Lowers every index above pageIndex; with a root that has no children, getFirstChild throws
	 * NoSuchElementException here.
	 */
	public void updateIndexes(int pageIndex) {
		shiftIndexesRemoved(pageIndex,((DefaultMutableTreeNode)getTree().getModel().getRoot()).getFirstChild(),null,false);
	}

	/**
	 * Returns 0 with no selection, 99999 for the root, and for a contents entry the index of its
	 * page.
	 */
	public int getSelectedIndex() {
		if (getTree().getSelectionPath()==null) return 0;
		Integer ind;		
		NodeData data;		
		TreeNode node2 = (TreeNode)getTree().getSelectionPath().getLastPathComponent();		
		if (node2!=null) {
			ind = ((NodeEntry) ((DefaultMutableTreeNode) node2).getUserObject()).index;
			data = (NodeData) nodeStore.get(ind.intValue());			
			return data.pageIndex;
		}
		return 0;
	}

	/**
	 * Removes contents entries whose page index matches, visiting children and next siblings
	 * before the node itself; the next sibling is only visited from a non-leaf node. Page nodes
	 * are never removed here.
	 */
	public void removeNodesWithIndex(TreeNode node2, int pageIndex, boolean hide) {
		NodeData data;
		if (node2!=null) {
			Integer ind;
			ind = ((NodeEntry) ((DefaultMutableTreeNode) node2).getUserObject()).index;
			data = (NodeData) nodeStore.get(ind.intValue());			
			if (!node2.isLeaf()) {					
				removeNodesWithIndex(((DefaultMutableTreeNode) node2).getFirstChild(),pageIndex,hide);
				removeNodesWithIndex(((DefaultMutableTreeNode) node2).getNextSibling(),pageIndex,hide);
			}		
			if (!data.isPage) {					
				if (pageIndex == data.pageIndex) {
					((DefaultTreeModel) getTree().getModel()).removeNodeFromParent((DefaultMutableTreeNode) node2);				
				}
			}
		}
	}

	/**
	 * Matches a slash-separated path of names below the root, case-insensitively; a leading slash
	 * is added if missing. Only a contents entry is selected and shown, and a match on a page does
	 * nothing.
	 */
	public void selectPath(String path) {
		if (path.length()<1) return;
		if (path.charAt(0)!='/') path="/"+path;
		TreeNode node2 = (TreeNode)getTree().getModel().getRoot();
		TreeNode res=findNodeByPath(node2,"",path);
		if (res==null) return;
		Integer ind = (Integer) ((NodeEntry) ((DefaultMutableTreeNode) res).getUserObject()).index;
		NodeData data = (NodeData) nodeStore.get(ind.intValue());
		if (!data.isPage) {
			String nm=data.name;
			getTree().setSelectionPath(new TreePath(((DefaultMutableTreeNode)res).getPath()));
			this.actions.viewer.showBookmark(nm,data.pageIndex,data.depth,data.groupId,data.extra);
		}
	}

	/**
	 * Depth-first walk that builds each child's path from its ancestors' names below node and
	 * returns the first whose path matches. Example: entry Q1 under page Sales matches /Sales/Q1.
	 */
	public TreeNode findNodeByPath(TreeNode node, String path, String match) {
		TreeNode nd,nd2;
		NodeData data;
		nd=null;		
		if (!((DefaultMutableTreeNode)node).isLeaf()) nd=((DefaultMutableTreeNode)node).getFirstChild();
		while (nd!=null) {
			Integer ind;
			ind = (Integer) ((NodeEntry) ((DefaultMutableTreeNode) nd).getUserObject()).index;
			data = (NodeData) nodeStore.get(ind.intValue());
			String childPath=path+"/"+data.name;
			if (OZ.compareIgnoreCase(match,childPath)==0) return nd;
			nd2=findNodeByPath(nd,childPath,match);
			if (nd2!=null) return nd2;
			nd=((DefaultMutableTreeNode)nd).getNextSibling();
		}	
		return null;
	}

	public void renameRoot(String title) {
		// Kept for initRoot, which names the root from this field.
		this.title=title;
		Integer ind = (Integer) ((NodeEntry) ((DefaultMutableTreeNode) rootNode).getUserObject()).index;
		NodeData data = (NodeData) nodeStore.get(ind.intValue());
		data.name=title;
		if (data.name.compareTo(title)!=0) {
			nodeStore.set(ind.intValue(),data);
			NodeEntry nd=new NodeEntry(data.name,ind.intValue());
			nd.icon=data.icon;
			((DefaultMutableTreeNode)rootNode).setUserObject(nd);					
		}
		getTree().updateUI();
	}

	/**
	 * Moves the highlight icon: the previously highlighted node goes back to the contents icon and
	 * node gets the selected icon, each record being appended again and its node given a new
	 * NodeEntry. With a null node, the page's node is selected when one is found and nothing else
	 * changes.
	 */
	public void selectNode(TreeNode node, int pageIndex) {
		NodeData data;
		NodeEntry ne;
		Integer ind;
		if (selectedNode!=null) {
			ind = (Integer) ((NodeEntry) ((DefaultMutableTreeNode) selectedNode).getUserObject()).index;
			data = (NodeData) nodeStore.get(ind.intValue());
			data.icon=ViewerUtil.contentsNodeIcon;
			ind=nodeStore.size(); nodeStore.add(data);
			ne=new NodeEntry(data.name,ind.intValue());
			ne.icon=data.icon;
			((DefaultMutableTreeNode)selectedNode).setUserObject(ne);
		}
		if (node!=null) {
			ind = (Integer) ((NodeEntry) ((DefaultMutableTreeNode) node).getUserObject()).index;
			data = (NodeData) nodeStore.get(ind.intValue());
			data.icon=ViewerUtil.selectContentsNodeIcon;
			ind=nodeStore.size(); nodeStore.add(data);
			ne=new NodeEntry(data.name,ind.intValue());
			ne.icon=data.icon;
			((DefaultMutableTreeNode)node).setUserObject(ne);
			getTree().setSelectionPath(new TreePath(((DefaultMutableTreeNode)node).getPath()));
		} else { 
			// a page without a contents node (a report without bookmarks) leaves the selection as it is
			TreeNode found = findByIndex((TreeNode)getTree().getModel().getRoot(),pageIndex);
			if (found != null) getTree().setSelectionPath(new TreePath(((DefaultMutableTreeNode)found).getPath()));
		}
		selectedNode=node;
	}

	/**
	 * Only tree nodes below the root are removed; the root and every store record stay, so the
	 * store-scanning lookups such as findTitle still see old records until initRoot runs.
	 */
	public void clearTree() {
		((DefaultMutableTreeNode)((DefaultTreeModel)getTree().getModel()).getRoot()).removeAllChildren();
		getTree().updateUI();		
	}
}
