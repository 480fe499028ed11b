/*
 * Collects a start date, an end date and a report type, checks the range, and opens
 * ReportViewActivity with a title and URL. The URL joins the server URL, a decrypted API path, a
 * report endpoint, the player's regno and sd/ed date parameters. onCreate keeps the launching
 * intent's extras and sets both date fields to today. showCal opens a DatePickerDialog seeded from
 * a field's current text, and DateSetListener writes the chosen date back as yyyy-MM-dd, the
 * format loadReport parses. loadReport writes its title and url into the same bundle received at
 * start and passes that bundle on.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateRangeActivity extends Activity {

    public void close(View view)
    {
        finish() ;
    }


    Intent intent ;
    /**
     * Extras from the launching intent, reused as the outgoing bundle for ReportViewActivity.
     */
    Bundle extras ;
    public void loadReport(View view)
    {
        try {
            EditText etStart = (EditText) findViewById(R.id.etstart);
            EditText etEnd = (EditText) findViewById(R.id.etend);

            String startDate = etStart.getText().toString();
            String endDate = etEnd.getText().toString();

            // Empty fields are rejected here; text not in yyyy-MM-dd form throws from parse, and
            // that message is shown as a toast.
            if (startDate.equals("") || endDate.equals(""))
                throw new Exception("Start & End Date must be provided");

            Date currentDate = new Date();
            Date sDate = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
            Date eDate = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);

            // Compared with the current moment; today's date parses to midnight, which is not
            // after now, so it passes.
            if(sDate.after(currentDate))
                throw new Exception("Start Date > Current Date") ;

            if(eDate.after(currentDate))
                throw new Exception("End Date > Current Date") ;

            if(sDate.after(eDate))
                throw new Exception("Start Date > End Date") ;


            long difference = eDate.getTime() - sDate.getTime();
            double oneDayMilliSeconds = 24 * 60 * 60 * 1000;
            // Days between the dates: a 7-day gap gives 7.0 and passes, while an 8-day gap gives
            // 8.0 and fails.
            double days = difference/oneDayMilliSeconds ;
            System.out.println("Difference ....... ===> " + days) ;


            if(Math.floor(days) > 7)
                throw new Exception("Date Range exceeds 7 days") ;

            Spinner spinner = (Spinner) findViewById(R.id.cbreport);
            String baseUrl = ServerTask.getServerUrl();
            String apiPath = getResources().getString(R.string.api);

            // the API path is stored encrypted in the resources
            try
            {
                CryptoHelper cryptoHelper = new CryptoHelper();
                // The decrypted bytes become a trimmed String; if decryption fails, the resource
                // text is used unchanged and the stack trace is printed.
                apiPath = new String(cryptoHelper.decrypt(apiPath)).trim();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            String uri = baseUrl + apiPath ;

            // Position 0 counts as no report chosen; positions 1 to 3 select endpoints 19 to 21.
            switch (spinner.getSelectedItemPosition()) {
                case 1:
                    extras.putString("title", "Player Wallet History");
                    extras.putString("url", uri + ServerTask.endpoints[19] + "?regno=" + Profile.getProfileValue("regno"));
                    break;
                case 2:
                    extras.putString("title", "Player Predictions History");
                    extras.putString("url", uri + ServerTask.endpoints[20] + "?regno=" + Profile.getProfileValue("regno"));
                    break;
                case 3:
                    extras.putString("title", "Winning History");
                    extras.putString("url", uri + ServerTask.endpoints[21] + "?regno=" + Profile.getProfileValue("regno"));
                    break;
                default:
                    throw new Exception("Report Not Selected");
            }

            // The dates are appended after the regno parameter, as "?regno=…&sd=…&ed=…".
            extras.putString("url",extras.getString("url") + "&sd=" + startDate + "&ed=" + endDate) ;

            System.out.println("URL ====> " + extras.getString("url"));

            AppUtils.startActivityWithBundle(this, ReportViewActivity.class, extras);
        }
        catch(Throwable throwable)
        {
            // Each validation failure above is a thrown exception whose message appears here as a
            // toast.
            AppUtils.showCustomToast(this, throwable.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_range);
        getActionBar().hide() ;

        try {
            intent = getIntent();
            extras = intent.getExtras();

            TextView textView = (TextView) findViewById(R.id.txtTitle);
            // A missing title or missing extras are ignored here.
            textView.setText(extras.getString("title"));
        }
        catch (Throwable throwable){}

        EditText etStart = (EditText) findViewById(R.id.etstart) ;
        EditText etEnd = (EditText) findViewById(R.id.etend) ;

        Date date = new Date() ;
        // Both fields start with today's date in the yyyy-MM-dd form that loadReport and showCal
        // parse.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date) ;
        etStart.setText(dateStr);
        etEnd.setText(dateStr);
        try {
            // Keeps the soft keyboard hidden when the screen opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        }
        catch(Exception e)
        {
        }

    }


    public void showCal(View view)
    {
        EditText startEditText ;
        EditText endEditText ;

        Date date = new Date() ;
        String dateStr ;
        DatePickerDialog datePickerDialog = null ;


        if(view.getId() == R.id.imageView1cal)
        {
            startEditText =(EditText) findViewById(R.id.etstart) ;
            dateStr = startEditText.getText().toString();

            try {
                // If the text does not parse, date stays at now, so the picker opens on today.
                date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
            }
            catch(Exception e){}

            // Date.getYear counts from 1900 while the dialog expects the full year, hence the
            // added 1900; the month is zero-based in both.
            datePickerDialog = new DatePickerDialog(this, new DateSetListener(R.id.etstart),  date.getYear() + 1900, date.getMonth(),date.getDate()) ;
        }
        else if(view.getId() == R.id.imageView2cal)
        {
            endEditText =(EditText) findViewById(R.id.etend) ;
            dateStr = endEditText.getText().toString();

            try {
                date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
            }
            catch(Exception e){}
            datePickerDialog = new DatePickerDialog(this, new DateSetListener(R.id.etend),  date.getYear() + 1900, date.getMonth(),date.getDate()) ;
        }

        datePickerDialog.show();
    }

    class DateSetListener implements DatePickerDialog.OnDateSetListener
    {
        EditText targetEditText ;

        public DateSetListener(int id)
        {
            // The target field is looked up once, when the listener is built.
            targetEditText = (EditText) findViewById(id) ;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is zero-based; month 0 and day 5 are written as "01" and "05"
            // after the year.
            monthOfYear = monthOfYear+1 ;
            targetEditText.setText(year + "-" + (monthOfYear < 10 ? "0" : "") + monthOfYear + "-" + (dayOfMonth < 10 ? "0" : "") + dayOfMonth);
        }
    }
}
