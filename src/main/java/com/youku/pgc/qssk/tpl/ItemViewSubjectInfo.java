/*
 * Renders one setting row of a subject's info page from SubjectHomeActivity.SubjectInfoData: a
 * name and value pair plus, by row type, a background image, a choice spinner or a member group.
 * Edits flow back through the same data object. The radio button toggles value between "true" and
 * "false", and the spinner stores the chosen index as a string; each change calls data.effect().
 * The reset-background image sends its clicks to mListListener rather than to this class.
 */
package com.youku.pgc.qssk.tpl;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.qssk.chat.SubjectHomeActivity;
import com.youku.pgc.utils.ImageDisplayHelper;

public class ItemViewSubjectInfo extends ItemBaseView implements View.OnClickListener
{
    /**
     * The caller's object, not a copy of it. onClick and the spinner listener write value straight
     * into it.
     */
    SubjectHomeActivity.SubjectInfoData data;
    ImageView imgSubjectBg, imgVwEnter1, imgReSetBg;
    TextView ttVwName, ttVwValue;
    Spinner spinner;
    ViewMembers vwGrpUser;
    RadioButton radioBtnValue;

    public ItemViewSubjectInfo(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ItemViewSubjectInfo(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ItemViewSubjectInfo(Context context)
    {
        super(context);

    }

    @Override
    protected void findView()
    {
        ttVwName = (TextView) findViewById(R.id.ttVwName);
        imgSubjectBg = (ImageView) findViewById(R.id.imgSubjectBg);
        imgReSetBg = (ImageView) findViewById(R.id.imgReSetBg);
        imgVwEnter1 = (ImageView) findViewById(R.id.imgVwEnter1);
        ttVwValue = (TextView) findViewById(R.id.ttVwValue);
        spinner = (Spinner) findViewById(R.id.spinnerVwValue);
        vwGrpUser = (ViewMembers) findViewById(R.id.vwGrpUser);
        radioBtnValue = (RadioButton) findViewById(R.id.radioBtnValue);

        setViewOnClickListener(imgReSetBg, mListListener);
        setViewOnClickListener(radioBtnValue, this);
    }

    @Override
    protected void updateUIData(Object data)
    {
        if (data instanceof SubjectHomeActivity.SubjectInfoData)
        {
            this.data = (SubjectHomeActivity.SubjectInfoData) data;

            setTextVwTextNOGone(ttVwName, this.data.name);
            setTextVwTextNOGone(ttVwValue, this.data.value);
            setViewInVisibility(imgVwEnter1, this.data.isCanClick);
            // Boolean.valueOf is true only for "true", ignoring case, so an index value such as
            // "2" leaves the radio unchecked.
            setCheckableCheck(radioBtnValue, Boolean.valueOf(this.data.value));

            switch (this.data.type)
            {
                case IMAGE:
                    // IMAGE rows need a list of exactly two entries, and the first is used as the
                    // image URL. A list of any other size loads nothing.
                    if (null != imgSubjectBg && null != this.data.list && this.data.list.size() == 2)
                    {
                        String url = (String) this.data.list.get(0);
                        ImageDisplayHelper.displayImage(url, imgSubjectBg, ImageDisplayHelper.EImageType.TYPE_SUBJECT_HOME_BACKGROUND_150);
                    }
                    setViewVisibility(imgReSetBg, this.data.isCanClick);
                    break;
                case LIST:
                    if (null != spinner && null != this.data.list)
                    {
                        // The list entries become spinner items. The stored index is preselected, and
                        // the spinner is disabled when the row is not clickable.
                        ArrayAdapter arrayAdapter = new ArrayAdapter<>(mmContext, R.layout.item_spinner_text,
                                android.R.id.text1, this.data.list);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(arrayAdapter);
                        // value "1" with three entries selects the second item; an out-of-range or
                        // non-numeric value falls back to the first.
                        spinner.setSelection(storedIndex(this.data.value, this.data.list.size()));
                        spinner.setEnabled(this.data.isCanClick);
                    }
                    break;
                case USERS:
                    // USERS rows hand the whole list to vwGrpUser.
                    vwGrpUser.updateData(this.data.list);
                    break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void spinnerCallOnClick(final SubjectHomeActivity.SubjectInfoData grpInfoData)
    {
        if (null != spinner)
        {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    String newValue = position + "";
                    if (!data.value.equals(newValue))
                    {
                        data.value = newValue;
                        data.effect();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
        }
        if (null != spinner)
        {
            spinner.performClick();
        }
    }

    /**
     * Maps value to a spinner index in [0, count). "2" with count 3 gives 2. "5", "-1", "abc" or
     * null give 0, since Integer.parseInt throws NumberFormatException for null as well.
     */
    private int storedIndex(String value, int count)
    {
        try
        {
            int index = Integer.parseInt(value);
            return index >= 0 && index < count ? index : 0;
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.radioBtnValue:
                // The new state is the opposite of value: "true" becomes "false", and "false" or
                // any other text becomes "true". The button is set by hand, then value is stored
                // and effect() is called.
                Boolean isCheck = !Boolean.valueOf(data.value);
                if (null != radioBtnValue)
                {
                    radioBtnValue.setChecked(isCheck);
                }
                data.value = isCheck.toString();
                data.effect();
                break;
            default:
                break;
        }
    }
}
