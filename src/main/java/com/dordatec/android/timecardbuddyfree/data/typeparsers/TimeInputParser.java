/*
 * Reads loosely typed clock times such as "9:30p", "930", "7.5" or "1745" into hours and minutes.
 * It renders them either as a Calendar on the day this parser was created or as text in AM/PM,
 * tenths-of-an-hour or four-digit 24-hour form. findHours and findMinutes each parse the raw input
 * separately with the same order of checks: a colon, then a dot, splits hours from minutes, and
 * otherwise the count of digits decides the split.
 */
package com.dordatec.android.timecardbuddyfree.data.typeparsers;

import com.dordatec.android.timecardbuddyfree.global.SystemState;

import java.util.Calendar;

public class TimeInputParser{
    /**
     * Fixed when the parser is constructed; every Calendar from convert(String) takes its date
     * from this moment.
     */
    Calendar startingCalendar = Calendar.getInstance();

    public Calendar convert(String input){
        Calendar newDate = Calendar.getInstance();
        newDate.setTimeInMillis(startingCalendar.getTimeInMillis());
        newDate.set(Calendar.MILLISECOND,0);
        newDate.set(Calendar.SECOND,0);

        // Seconds and milliseconds are zeroed, so "2:15 pm" gives 14:15:00.000 on the starting
        // day.
        newDate.set(Calendar.MINUTE, findMinutes(input));
        newDate.set(Calendar.HOUR_OF_DAY, findHours(input));

        return newDate;
    }
    public String convert(String input, SystemState.TimeFormat timeFormat){
        if(timeFormat == SystemState.TimeFormat.LITERAL)
            return input;

        int hours = findHours(input);
        int minutes = findMinutes(input);
        return convert(hours,minutes,timeFormat);
    }
    public String convert(int hour, int minutes, SystemState.TimeFormat timeFormat){
        if(timeFormat==SystemState.TimeFormat.AMPM){
            // Hour 0 gives "12:05 AM" and hour 13 gives " 1:05 PM", with single-digit hours padded
            // by a space.
            String amOrPm = (hour%24)<12 ? " AM" : " PM";
            int cleanedUpHour = hour%12;
            String hourString = (cleanedUpHour==0) ? "12" :
                                ((cleanedUpHour<10) ? " " + cleanedUpHour : "" + cleanedUpHour);
            String minuteString = minutes<10 ? "0" + minutes : ""+ minutes;
            String output = hourString + ":"  + minuteString + amOrPm;
            return output;     //12:09 AM
        }else if(timeFormat==SystemState.TimeFormat.TENTHS){
            // Minutes round up to the next tenth of an hour, and a tenth that reaches 10 carries
            // into the hour through integer addition before the string begins: 7:24 gives 4
            // tenths, "7.4", while 7:55 gives 10, so 7 + 1 + "." + 0 is "8.0".
            int newMinutes = minutes/6;
            if( (minutes%6)>0){
               newMinutes ++;
            }
            String output =  hour + (newMinutes/10) + "." + (newMinutes%10);
            return output;    //7.4
        }else if(timeFormat==SystemState.TimeFormat.MILITARY){
            String hourString = Integer.toString(hour);
            String minuteString = Integer.toString(minutes);
            // Both parts are zero-padded to two digits, so 7:05 becomes "0705".
            hourString =  hour==0   ? "00" : hourString;
            hourString =  hour<10   ? "0" + hour : hourString;
            minuteString =  minutes==0   ? "00" : minuteString;
            minuteString =  minutes<10   ? "0" + minutes : minuteString;
            String output = hourString + minuteString;
            return output;    //2400
        }

        // Any format not matched above, LITERAL included, returns null here; the String overload
        // returns LITERAL input unchanged before reaching this method.
        return null;
    }
    int countDigits(String time){
        int amountOfDigits=0;

        for(int i=0;i<time.length();i++){
            if(Character.isDigit(time.charAt(i))){
                amountOfDigits++;
            }
        }
        return amountOfDigits;
    }

    boolean decimal(String in){
        if(in.contains("."))
            return true;
        else
            return false;
    }

    boolean colon(String in){
        if(in.contains(":"))
            return true;
        else
            return false;
    }

    boolean pm(String in){
        if(in.contains("p") || in.contains("P")){
            return true;
        }else{
            return false;
        }
    }

    boolean am(String in){
        if(in.contains("a") || in.contains("A")){
            return true;
        }else{
            return false;
        }
    }

    public int findHours(String in){
        if(in==null){
            return 0;
        }
        int hours=0;

        if(colon(in)){
            String hoursOnly = in.substring(0,in.indexOf(":"));
            hoursOnly = digitsOnly(hoursOnly);

            if(!(hoursOnly.isEmpty())){
                hours = Integer.valueOf(hoursOnly);
            }

        }else if(decimal(in)){
            String hoursOnly = in.substring(0,in.indexOf("."));
            hoursOnly = digitsOnly(hoursOnly);
            if(!(hoursOnly.isEmpty())){
                hours = Integer.valueOf(hoursOnly);
            }
        }else if( (countDigits(in)==1) ||(countDigits(in)==2) ){
            String numberString = digitsOnly(in);
            hours = Integer.valueOf(numberString);
        }else if((countDigits(in)==3) ){
            String numberString = digitsOnly(in);
            numberString = numberString.substring(0,1);
            hours = Integer.valueOf(numberString);
        }else if(countDigits(in)>=4){
            String numberString = digitsOnly(in);
            numberString = numberString.substring(0,2);
            hours = Integer.valueOf(numberString);
        }

        // Any 'p' adds 12 to hours below 12, and any 'a' then reduces modulo 12, so "12:30 am"
        // gives 0 and "1:30 pm" gives 13.
        if(pm(in) && hours<12){
            hours = hours + 12;
        }
        if(am(in)){
            hours = hours % 12;
        }
        return hours;
    }

    public int findMinutes(String in){
        if(in==null){
            return 0;
        }

        int minutes=0;

        if(colon(in)){
            String minutesOnly = in.substring(in.indexOf(":")+1);
            minutesOnly = digitsOnly(minutesOnly);
            if(!(minutesOnly.length()==0)){
                // One digit after the colon counts as tens ("9:3" is 9:30), and digits beyond two
                // are cut.
                if(minutesOnly.length()==1){
                    minutesOnly = minutesOnly + "0";
                    minutes = Integer.valueOf(minutesOnly);
                }else if(minutesOnly.length()>2){
                    minutesOnly = minutesOnly.substring(0,2);
                    minutes = Integer.valueOf(minutesOnly);
                }else{
                    minutes = Integer.valueOf(minutesOnly);
                }
            }
        }else if(decimal(in)){
            String minutesOnly = in.substring(in.indexOf(".")+1);
            minutesOnly = digitsOnly(minutesOnly);
            if(!(minutesOnly.length()==0)){
                minutesOnly = minutesOnly.substring(0,1);
                // Only the first decimal digit counts, at 6 minutes per tenth, so "7.5" is 7:30.
                minutes = 6*Integer.valueOf(minutesOnly);
            }
        }else if(countDigits(in)==3){
            String numberString = digitsOnly(in);
            numberString = numberString.substring(1,3);
            minutes = Integer.valueOf(numberString);
        }else if(countDigits(in)>=4){
            String numberString = digitsOnly(in);
            numberString = numberString.substring(2,4);
            minutes = Integer.valueOf(numberString);
        }
        // With 1 or 2 digits and no separator, minutes stay 0; the modulo brings values such as
        // the 75 in "1275" within an hour, giving 15.
        return minutes %60;
    }

    String digitsOnly(String str){
        StringBuilder stringToBuild = new StringBuilder();
        for(int i=0;i<str.length();i++){
            if(Character.isDigit(str.charAt(i))){
                stringToBuild.append(str.charAt(i));

            }
        }
        return stringToBuild.toString();
    }
}
