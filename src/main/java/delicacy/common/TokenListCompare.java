/*
 * Orders token lists by the start index of each list's first token, so every list must be
 * non-empty.
 */
package delicacy.common;

import java.util.Comparator;
import java.util.List;

public class TokenListCompare implements Comparator<List<Token>>{

    @Override
    public int compare(List<Token> o1, List<Token> o2) {
        return o1.get(0).getStartIndex()-o2.get(0).getStartIndex();
    }
    
}
