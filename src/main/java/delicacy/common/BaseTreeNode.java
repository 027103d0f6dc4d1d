/*
 * A tree node that can be built from nested maps, turned into JSON for a client-side tree,
 * printed, and searched by id. setDataFromMap rebuilds a whole subtree by creating a node for each
 * child map and recursing. toJSONString walks the same children list recursively to write nested
 * objects. The static helpers work on lists of root nodes and recurse depth-first through
 * getChildren, treating a null children list as a leaf.
 */
package delicacy.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BaseTreeNode extends GenericBase implements BaseFactory {
    public static BaseTreeNode newInstance() {
        return new BaseTreeNode();
    }
    /**
     * Prints one line per node as id, a dash and title after the given prefix, then recurses with
     * one more tab per level; a root 1 "A" with child 2 "B" and prefix "" prints "1 - A" and then
     * a tab and "2 - B".
     */
    public static void printTree(BaseTreeNode root, String space) {
        System.out.printf("%1$s%2$d - %3$s\n",space,root.getId(),root.getTitle());
        if(root.getChildren() == null)
            return;
        if(root.getChildren().isEmpty())
            return;
        root.getChildren().forEach(c->printTree(c,space + "\t"));
    }
    /**
     * The post-increment puts a comma before the second and later nodes only, so an empty list
     * gives "[]".
     */
    public static String toJSON(List<BaseTreeNode> nodes) {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        int count = 0;
        for(BaseTreeNode n : nodes) {
            if(count++ > 0) sb.append(',');
            sb.append(n.toJSONString());
        }
        sb.append(']');
        return sb.toString();
    }
    /**
     * Tries each root in list order and returns the first hit, making the whole search depth-first
     * pre-order; null when nothing matches.
     */
    public static BaseTreeNode getNodeById(List<BaseTreeNode> root, Integer id) {
        for(BaseTreeNode n : root) {
            BaseTreeNode treeNode = getNodeById(n,id);
            if(treeNode != null) {
                return treeNode;
            }
        }
        return null;
    }
    public static BaseTreeNode getNodeById(BaseTreeNode node,Integer id) {
        // The node is checked before its children, so a parent wins over a descendant with the
        // same id; Objects.equals lets a null id match a node whose id is null.
        if(Objects.equals(node.getId(),id)) return node;

        if(BaseHelpUtils.isNullOrEmpty(node.getChildren())) return null;

        for(BaseTreeNode n : node.getChildren()) {
            BaseTreeNode treeNode = getNodeById(n,id);
            if(treeNode != null) {
                return treeNode;
            }
        }
        return null;
    }

    public BaseTreeNode() {}
    private Integer __id;
    private String __sid;
    private String __value;
    private String __title;
    private Boolean __checked;
    private Boolean __expanded;
    private Boolean __hasChild;
    private GenericBase __attr;
    private Map __userData;
    private List<BaseTreeNode> __children;
    public Integer getId() {
        return __id;
    }
    public void setId(Integer id) {
        this.__id = id;
    }
    public String getTitle() {
        return __title;
    }
    public void setTitle(String title) {
        this.__title = title;
    }
    public String getValue() {
        return __value;
    }
    public void setValue(String value) {
        this.__value = value;
    }
    public GenericBase getAttr() {
        return __attr;
    }
    public void setAttr(GenericBase attr) {
        this.__attr = attr;
    }
    public List<BaseTreeNode> getChildren() {
        return __children;
    }
    public void setChildren(List<BaseTreeNode> children) {
        this.__children = children;
    }

    @Override
    public String toJSON() {
        return toJSONString();
    }

    @Override
    public String toJSONString() {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        sb.append("{");

        // count tracks how many members are written; it goes to each wrap helper, and the branches
        // below test it to put a comma before every member but the first.
        if(__id != null)
            sb.append(__wrapNumber(count++,"id",__id));
        if(__sid != null)
            sb.append(__wrapString(count++,"sid",__sid));
        if(__value != null)
            sb.append(__wrapString(count++,"value",__value));
        // The title is written twice, under "text" and under "title", the two keys setDataFromMap
        // accepts.
        if(__title != null)
            sb.append(__wrapString(count++,"text",__title));
        if(__title != null)
            sb.append(__wrapString(count++,"title",__title));
        if(__checked != null)
            sb.append(__wrapBoolean(count++,"checked",__checked));
        if(__expanded != null)
            sb.append(__wrapBoolean(count++,"expanded",__expanded));
        if(__userData != null && !__userData.isEmpty()) {
            if(count++ > 0)
                sb.append(',');
            sb.append("\"userData\":");
            sb.append(JsonParser.pack(__userData));
        }

        // The attr object is always written, as {} when id, title and attr are all null; it has
        // its own counter c1 for commas and puts the output of __attr.toJSONString straight inside
        // its braces.
        if(count > 0) sb.append(',');
        int c1 = 0;
        sb.append("\"attr\":");
        sb.append('{');
        if(__id != null) {
            sb.append(__wrapNumber(c1,"id",__id));
            c1++;
        }
        if(__title != null) {
            sb.append(__wrapString(c1,"title",__title));
            c1++;
        }
        if(__attr != null) {
            if(c1 > 0) sb.append(',');
            sb.append(__attr.toJSONString());
        }
        sb.append('}');
        // Counted after attr so the leaf or children member that follows gets its comma.
        count ++;

        // A null or an empty children list both mark a leaf; otherwise hasChild is written as true
        // and each child is written by recursing into this method.
        if(__children == null || __children.isEmpty()) {
            if(count > 0)
                sb.append(",");
            sb.append("\"leaf\":true");

        } else {
            if(count > 0) sb.append(',');
            sb.append("\"hasChild\": true,");
            sb.append("\"children\":");
            sb.append('[');
            int c = 0;
            for(BaseTreeNode n : __children) {
                if(c++ > 0) sb.append(',');
                sb.append(n.toJSONString());
            }
            sb.append(']');
        }

        sb.append("}");
        return sb.toString();
    }

    public String getSid() {
        return __sid;
    }

    public void setSid(String __sid) {
        this.__sid = __sid;
    }

    public Boolean getHasChild() {
        return __hasChild;
    }

    public void setHasChild(Boolean __hasChild) {
        this.__hasChild = __hasChild;
    }

    @Override
    public void setDataFromMap(Map<String, Object> values) {
        // The superclass reads the map first, then the node's own keys are read from it.
        super.setDataFromMap(values);
        setId(__getInt(values, "id"));
        setSid(__getString(values,"sid"));
        // The title is replaced only when the key exists with a non-null value, so a missing title
        // keeps the current one.
        if(values.containsKey("title")) {
            Object val;
            if((val = values.get("title")) != null) {
                setTitle(__getString(val));
            }
        }
        // "text" is an alias of "title" and wins when both are present
        if(values.containsKey("text")) {
            Object val;
            if((val = values.get("text")) != null) {
                setTitle(__getString(val));
            }
        }
        setHasChild(__getBoolean(values,"hasChild"));
        // A non-null children entry replaces any current children with a new list and rebuilds
        // each element recursively; an element that is not a Map throws ClassCastException, while
        // a missing or null entry keeps the current children.
        if(values.containsKey("children")) {
            Object val;
            if((val = values.get("children")) != null) {
                setChildren(new ArrayList<>());
                List<Map<String,Object>> ll = (List<Map<String,Object>>)val;
                for(Map<String,Object> m : ll) {
                    BaseTreeNode n = new BaseTreeNode();
                    n.setDataFromMap(m);
                    getChildren().add(n);
                }
            }
        }
    }

    public Boolean getChecked() {
        return __checked;
    }

    public void setChecked(Boolean __checked) {
        this.__checked = __checked;
    }

    public Boolean getExpanded() {
        return __expanded;
    }

    public void setExpanded(Boolean __expanded) {
        this.__expanded = __expanded;
    }

    public Map getUserData() {
        return __userData;
    }

    public void setUserData(Map __userData) {
        this.__userData = __userData;
    }

    /**
     * Returns a new empty node, so code holding any instance can make more of the same type.
     */
    @Override
    public GenericBase make() {
        return new BaseTreeNode();
    }
}
