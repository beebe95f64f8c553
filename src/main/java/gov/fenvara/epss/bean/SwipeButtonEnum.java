package gov.fenvara.epss.bean;

/**
 * Enum that contains the names and styles of swipe buttons.
 *
 */
public enum SwipeButtonEnum {
    DELETE("DELETE", "#ff0000"),
    /**
     * Each "\r" breaks the label onto a new line. Colours are hex RGB codes.
     */
    EMAILPRINT("EMAIL\r&\rPRINT", "#00bdff");
	
    private String mButtonText;
    private String mColorCode;	
    
    SwipeButtonEnum(String buttonText, String colorCode) {       
    	mButtonText = buttonText;
    	mColorCode = colorCode;
    }
    
	public String getButtonText() {
		return mButtonText;
	}

	public String getColorCode() {
		return mColorCode;
	}
    
}
