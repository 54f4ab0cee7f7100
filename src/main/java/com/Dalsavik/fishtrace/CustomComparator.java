/*
 * Orders strData records for sorting by one of ten modes picked through SetCompare. Each compare
 * call first parses both records' Date strings as "dd.MM.yyyy HH:mm:ss", then switches on sort to
 * compare dates, Size, Weight, Water or Fish, ascending or descending.
 */
package com.Dalsavik.fishtrace;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class CustomComparator implements Comparator<strData> {

    /**
     * Sort mode, 0 to 9 as listed in compare; starts at 0, date ascending.
     */
    int sort=0;


    @Override
    public int compare(strData o1, strData o2) {

        // Convert to Date format before comparing it

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        Date RecordDate1,RecordDate2;

        try
        {
           RecordDate1  = simpleDateFormat.parse(o1.Date);
        } catch (Exception e)
        {
            // An unparseable date becomes the epoch, so such records come first in mode 0 and last
            // in mode 1.
            RecordDate1 = new Date((long)0);
        }

        simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        try
        {
            RecordDate2  = simpleDateFormat.parse(o2.Date);
        } catch (Exception e)
        {
            RecordDate2 = new Date((long)0);
        }



        switch (sort)
        {
            // 0 Date Asscending
            // 1 Date Descending
            // 2 Length Asscending
            // 3 Length Descending
            // 4 Weight Asscending
            // 5 Weight Descending
            // 6 Water asscending
            // 7 Water desceding
            // 8 Fish Asscending
            // 9 Fish desceding

            case 0:
                return RecordDate1.compareTo(RecordDate2);
            case 1:
                return RecordDate2.compareTo(RecordDate1);
            case 2:
                // Equality is checked first so equal sizes tie at 0; for example, Size 30 against
                // 45 gives -1 here and 1 in mode 3.
                if(o1.Size.equals(o2.Size)) return 0;
                if(o1.Size<o2.Size) return -1;
                return 1;

            case 3:
                if(o1.Size.equals(o2.Size)) return 0;
                if(o1.Size<o2.Size) return 1;
                return -1;

            case 4:
                if(o1.Weight.equals(o2.Weight)) return 0;
                if(o1.Weight<o2.Weight) return -1;
                return 1;

            case 5:
                if(o1.Weight.equals(o2.Weight)) return 0;
                if(o1.Weight<o2.Weight) return 1;
                return -1;
            case 6:
                // Water names compare case-insensitively, so "Lake" and "lake" tie.
                if(o1.Water.equalsIgnoreCase(o2.Water)) return 0;
                if(o1.Water.compareToIgnoreCase(o2.Water) < 0) return -1;
                return 1;
            case 7:
                if(o1.Water.equalsIgnoreCase(o2.Water)) return 0;
                if(o1.Water.compareToIgnoreCase(o2.Water) < 0) return 1;
                return -1;

            case 8:
                if(o1.Fish.equalsIgnoreCase(o2.Fish)) return 0;
                if(o1.Fish.compareToIgnoreCase(o2.Fish) < 0) return -1;
                return 1;
            case 9:
                if(o1.Fish.equalsIgnoreCase(o2.Fish)) return 0;
                if(o1.Fish.compareToIgnoreCase(o2.Fish) < 0) return 1;
                return -1;
        }

        // Any sort value outside 0 to 9 falls back to date descending.
        return RecordDate2.compareTo(RecordDate1);// default



    }

    /**
     * Sets the mode for every later compare call on this instance, including those already queued
     * in a sort.
     */
    public void SetCompare(int iSorttype)
    {
        sort=iSorttype;
    }
}
