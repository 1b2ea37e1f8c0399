/*
 * Appends InputFilters to an EditText's existing ones rather than replacing them. Each method
 * copies the current filter array into a larger one, puts the new filters at the end and sets the
 * result back.
 */
package com.youku.pgc.utils;

import android.text.InputFilter;
import android.widget.EditText;

public class InputFilterUtils {
    /**
     * 给editText设置过滤器,注意空数组情况
     */ 
    public static void addFilters(EditText editText, InputFilter[] adds){
        // A null view, a null array or an empty array returns with no change. Null elements inside
        // adds are copied as given.
        if( editText == null || adds==null || adds.length==0){
            return;
        }
        InputFilter[] filters1 = editText.getFilters();
        // Two existing filters and three added ones give a 5-slot array, with the new filters at
        // indices 2 to 4, after the old ones.
        InputFilter[] filters2 = new InputFilter[filters1.length + adds.length];
        System.arraycopy(filters1, 0, filters2, 0, filters1.length);
        for(int i=0;i<adds.length;i++){
            filters2[filters1.length + i]=adds[i]; 
        }
        editText.setFilters(filters2);
    }
    
    public static void addFilter(EditText editText, InputFilter add){
        if( editText == null || add==null){
            return;
        }
        InputFilter[] filters1 = editText.getFilters();
        InputFilter[] filters2 = new InputFilter[filters1.length + 1];
        System.arraycopy(filters1, 0, filters2, 0, filters1.length);
        filters2[filters1.length] = add; 
        editText.setFilters(filters2);
    }
    
    
}
