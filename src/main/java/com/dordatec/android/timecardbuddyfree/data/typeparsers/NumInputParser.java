/*
 * Turns loosely typed numeric text into a float, yielding 0 for null or for anything that still
 * fails to parse.
 */
package com.dordatec.android.timecardbuddyfree.data.typeparsers;

public class NumInputParser {

	String digitsOnly(String s) {
	    StringBuilder sb = new StringBuilder();
	    boolean negative = false;
	    for(int i=0; i<s.length(); i++){
            if (Character.isDigit(s.charAt(i))){
                sb.append(s.charAt(i));
            }
            if(s.charAt(i) == '.'){
            	sb.append(s.charAt(i));
            }
            // A minus sign anywhere marks the number negative, so "$1,2-34.5" becomes "-1234.5".
            if(s.charAt(i) == '-'){
                negative = true;
            }
        }
	    if(negative)
	    	sb.insert(0,"-");
	    return sb.toString();
	}

    public float convert(String str) {
        if (str==null)
            return 0;
        try {
            // Several dots, as in "1.2.3", make parseFloat throw and give 0.
            return Float.parseFloat(digitsOnly(str));
        } catch(Exception e) { return 0f;}
    }
}
