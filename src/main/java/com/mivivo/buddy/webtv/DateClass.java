/*
 * Holds a date and time as six public int fields and converts them to text, to a minute or second
 * count, or to java.util.Date. The fields are filled from a "yyyy-mm-ddThh:mm:ss" string, from six
 * numeric strings, or from a Date, whose deprecated getters give years since 1900 and 0-based
 * months. The hour-shift methods move the clock by x hours, changing the date by at most one day,
 * and format the result as "yyyy/m/dTh:m:s" without zero padding; the overloads that take key also
 * write the result back into the fields. A year is treated as a leap year only when it divides by
 * 4.
 */
package com.mivivo.buddy.webtv;

import java.util.Date;

public class DateClass
{
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	
	public DateClass() {
		super();
	}
	/**
	 * Splits on "T", then on ":" and "-". "2015-03-07T08:05:09" gives 2015, 3, 7, 8, 5, 9. A
	 * suffix such as "09Z" or "09.5" makes parseInt throw NumberFormatException.
	 */
	public DateClass(String dateString) {
        super();
        String[] content = dateString.split("T");
        String[] hour = content[1].split(":");
        String[] Date =content[0].split("-");
        second = Integer.parseInt(hour[2]);
        minute = Integer.parseInt(hour[1]);
        this.hour = Integer.parseInt(hour[0]);
        day = Integer.parseInt(Date[2]);
        month = Integer.parseInt(Date[1]);
        year = Integer.parseInt(Date[0]);

    }
	
	@SuppressWarnings("deprecation")
	public DateClass(Date d) {
        super();
        this.year =d.getYear();
        this.month = d.getMonth();
        this.day = d.getDate();
        this.hour = d.getHours();
        this.minute = d.getMinutes();
        this.second = d.getSeconds();
    }	
	public DateClass(String year, String month, String day, String hour,
			String minute, String second) {
		super();
		this.year = Integer.parseInt(year);
		this.month = Integer.parseInt(month);
		this.day = Integer.parseInt(day);
		this.hour =Integer.parseInt(hour);
		this.minute = Integer.parseInt(minute);
		this.second =Integer.parseInt(second);
	}
	/**
	 * Counts minutes from a base year of 2010. Example: 2011, month 3, day 5, 02:30 gives 525,600
	 * + 30 + 120 + 7,200 + 59×1,440 = 617,910. Seconds are ignored.
	 */
	public long toMinutes()
	{
		int yy=year-2010;
		int dd=day;
		int mm=month;
		int hh=hour;
		int MM=minute;
		// Each year since 2010 counts as 365 days, so leap days from earlier years are not added.
		// Day adds dd full days, so day 1 already adds one day.
		long result=(yy*365*24*60);
		result+=MM;
		result+=hh*60;
		result+=dd*24*60;
		if(year%4==0)
		{
			int r[]= {0,31,60,91,121,152,182,213,244,274,305,335,366};
			// The table holds cumulative days before each month, indexed by month minus 1, so
			// month must be between 1 and 12 or the lookup throws.
			result+=r[mm-1]*24*60;
		}
		else
		{
			int r[]= {0,31,59,90,120,151,181,212,243,273,304,334,365};
			result+=r[mm-1]*24*60;
		}
		
		return result;
	}
	public long toSecond()
	{
		return (toMinutes()*60);
	}
	 public String decreaseClockByXHour(int year, int month, int day, int hour, int minute, int second, int x)
	    {
	        int Days[]={31,28,31,30,31,30,31,31,30,31,30,31};
	        if(year%4==0)
	            Days[1]=29;
	        int n=0;
	        int dd=day;
	        int mm=month;
	        int yy=year;;
	        if(hour-x<0)
	        {
	            // Wraps into the previous day. Example: hour 2 minus 5 gives t = 19 and n = 21; on
	            // 1 March the date becomes 28 or 29 February.
	            int t=24-x;
	            n=(hour+t)%24;
	            if(dd==1)
	            {
	                if(mm==1)
	                {
	                    mm=12;
	                    yy-=1;
	                    // Stepping back from 1 January goes to 31 December of the previous year.
	                    dd=Days[11];
	                }
	                else
	                {
	                    mm-=1;
	                    dd=Days[mm-1];
	                }
	            }
	            else
	            {
	                dd-=1;
	            }
	        }
	        else
	            n=hour-x;
	        // Uses the parameters only; fields are read and written only by the overload that
	        // takes key.
	        return yy+"/"+mm+"/"+dd+"T"+n+":"+minute+":"+second;
	    }
	    /**
	     * Same rollback applied to the fields; with key true, the shifted values replace year,
	     * month, day and hour.
	     */
	    public String decreaseClockByXHour( int x,boolean key)
	    {
	        int Days[]={31,28,31,30,31,30,31,31,30,31,30,31};
	        int n=0;
	        int dd=day;
	        int mm=month;
	        int yy=year;
	        int hh=hour;
	        int MM=minute;
	        int ss=second;
	        if(yy%4==0)
	            Days[1]=29;

	        if(hh-x<0)
	        {
	            int t=24-x;
	            n=(hh+t)%24;
	            if(dd==1)
	            {
	                if(mm==1)
	                {
	                    mm=12;
	                    yy-=1;
	                    dd=Days[11];
	                }
	                else
	                {
	                    mm-=1;
	                    dd=Days[mm-1];
	                }
	            }
	            else
	            {
	                dd-=1;
	            }
	        }
	        else
	            n=hh-x;
	        if(key==true)
	        {
	        	hour=n;
	        	minute=MM;
	        	second=ss;
	        	day=dd;
	        	month=mm;
	        	year=yy;
	        	
	        }
	        return yy+"/"+mm+"/"+dd+"T"+n+":"+MM+":"+ss;
	    }
	    /**
	     * Example: hour 22 plus 5 gives n = 3; on 31 December it becomes 1 January of the next
	     * year. In any other month, a day at or past the month's length rolls to day 1 of the next
	     * month.
	     */
	    public String encreaseClockByXHour(int year, int month, int day, int hour, int minute, int second, int x)
	    {
	        int Days[]={31,28,31,30,31,30,31,31,30,31,30,31};
	        if(year%4==0)
	            Days[1]=29;
	      int n=0;
	      int dd=day;
	      int mm=month;
	      int yy=year;
	      
	        if(hour+x<24)
	        {
	            n=hour+x;
	        }
	        else
	        {
	            n=(hour+x)%24;
	            if(dd>=Days[mm-1])
	            {
	                
	                dd=1;
	                if(mm>=12)
	                {
	                    mm=1;
	                    yy+=1;
	                    
	                }
	                else
	                    mm+=1;
	            }
	            else
	            {
	                dd+=1;
	                
	            }
	        }
	        return yy+"/"+mm+"/"+dd+"T"+n+":"+minute+":"+second;
	    }
	    /**
	     * Forward version of the field-based shift; with key true, it overwrites the fields with
	     * the result.
	     */
	    public String encreaseClockByXHour( int x,boolean key)
	    {
	        int Days[]={31,28,31,30,31,30,31,31,30,31,30,31};
	        
	      int n=0;
	      int dd=day;
	      int mm=month;
	      int yy=year;
	      int hh=hour;
	      int MM=minute;
	      int ss=second;
	      if(yy%4==0)
	            Days[1]=29;
	        if(hh+x<24)
	        {
	            n=hh+x;
	        }
	        else
	        {
	            n=(hh+x)%24;
	            if(dd>=Days[mm-1])
	            {
	                
	                dd=1;
	                if(mm>=12)
	                {
	                    mm=1;
	                    yy+=1;
	                    
	                }
	                else
	                    mm+=1;
	            }
	            else
	            {
	                dd+=1;
	                
	            }
	        }
	        if(key==true)
	        {
	        	hour=n;
	        	minute=MM;
	        	second=ss;
	        	day=dd;
	        	month=mm;
	        	year=yy;
	        	
	        }
	        return yy+"/"+mm+"/"+dd+"T"+n+":"+MM+":"+ss;
	    }
	    /**
	     * Passes the fields straight to the deprecated constructor, which reads year as an offset
	     * from 1900 and month as 0-based; this matches fields filled from a Date.
	     */
	    public Date getDate() 
		{
			Date d=  new Date(year , month ,day , hour, minute,second);
			return d;
		}
}
