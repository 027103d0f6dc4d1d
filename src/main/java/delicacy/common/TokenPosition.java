/*
 * Records where a token sits in a text and what should replace it. It holds the token text, its
 * replacement, the text of the tokens on either side, a start and end index, and one or more
 * parameter indexes. Instances can form a tree through parentToken and children. Each setter
 * changes only its own field and keeps no other field in step.
 */
package delicacy.common;

import java.util.ArrayList;
import java.util.List;

public class TokenPosition {
    private String token=null;
    /**
     * Read and written through getReplacedToken and setReplacedToken, not through accessors named
     * after the field.
     */
    private String replacement=null;
    /**
     * The tokens on either side are held as text only, unlike the linked objects in Token.
     */
    private String previousToken=null;
    private String nextToken=null;
    private int startIndex=0;
    private int endIndex=0;
    private int parameterIndex=0;
    private TokenPosition parentToken=null;
    private List<Integer> parameterIndexes = new ArrayList<Integer>();
    /**
     * Starts true and is not tied to children: adding children or calling setChildren leaves it
     * unchanged, so callers must clear it themselves.
     */
    private boolean leaf = true;
    private boolean isor = false;
    private List<TokenPosition> children = new ArrayList<TokenPosition>();
    public TokenPosition getParentToken() {
        return parentToken;
    }

    /**
     * Sets only the upward link and leaves the parent's children list untouched, so the caller
     * must update both sides.
     */
    public void setParentToken(TokenPosition parentToken) {
        this.parentToken = parentToken;
    }

    public List<Integer> getParameterIndexes() {
        return parameterIndexes;
    }

    public void setParameterIndexes(List<Integer> parameterIndexes) {
        this.parameterIndexes = parameterIndexes;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public List<TokenPosition> getChildren() {
        return children;
    }

    public void setChildren(List<TokenPosition> children) {
        this.children = children;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String value) {
        this.token = value;
    }

    public String getReplacedToken() {
        return replacement;
    }
    
    public void setReplacedToken(String value) {
        this.replacement = value;
    }
    
    public String getPreviousToken() {
        return previousToken;
    }
    
    public void setPreviousToken(String value) {
        this.previousToken = value;
    }
    
    public String getNextToken() {
        return nextToken;
    }
    
    public void setNextToken(String value) {
        this.nextToken = value;
    }
    
    public int getStartIndex() {
        return startIndex;
    }
    
    public void setStartIndex(int value) {
        this.startIndex = value;
    }
    
    public int getEndIndex() {
        return endIndex;
    }
    
    public void setEndIndex(int value) {
        this.endIndex = value;
    }
    
    public int getParameterIndex(){
        return parameterIndex;
    }
    
    public void setParameterIndex(int value) {
        this.parameterIndex = value;
    }
}
