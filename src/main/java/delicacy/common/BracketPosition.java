package delicacy.common;

// A matched pair of brackets found by SQLProcessor.isBracketCorrect: both positions and the bracketed text.
public class BracketPosition {

	private int __leftPosition = 0;
	private int __rightPosition = 0;
	private String __source = null;
	public BracketPosition() {
	}
	public int getLeftPosition() {
		return __leftPosition;
	}
	public void setLeftPosition(int value) {
		__leftPosition = value;
	}
	public void setRightPosition(int value) {
		__rightPosition = value;
	}
	public String getSource() {
		return __source;
	}
	public void setSource(String value) {
		__source = value;
	}
}
