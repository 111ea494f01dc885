/*
 * List adapter for detailed service rows. Each row shows a name, two text fields and a logo, taken
 * from four parallel arrays at the same position. getCount uses the name array, so the other three
 * arrays must hold at least that many entries or getView throws for the last rows. The logo URL is
 * the serviceurl string resource followed by the logo entry.
 */
package de.rennovia.autorast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;

public class ServiceImageAdapter extends BaseAdapter {
    private Context context;
    private final String[] service_name;
    private final String[] service_logo;
    /**
     * Per-position text for the two label views, kept in the same order as service_name.
     */
    private final String[] service_textField1,service_textField2;

    

    public ServiceImageAdapter(Context ctx, String[] nameofservice, String[] logo,
    		String[] content1, String[] content2) {
        this.context = ctx;
        this.service_name = nameofservice;
        this.service_logo = logo;
        this.service_textField1 = content1; 
        this.service_textField2 = content2; 
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View gridView;

        
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // A recycled row already has the detailservices layout. Every view is therefore looked up
        // and overwritten on each call, which replaces the values left over from the row's
        // previous position.
        if (convertView == null) {

            // get layout from detailservices.xml
            gridView = inflater.inflate(R.layout.detailservices, null);
		
        } else {
            gridView = convertView;
        }

        // set name of service 
        TextView text_name = (TextView) gridView.findViewById(R.id.service_name);
        text_name.setText(service_name[position]);
        
        // set content of service 
        TextView text_textfield1 = (TextView) gridView.findViewById(R.id.txt_serviceLabel1);
        text_textfield1.setText(service_textField1[position]);

        // set content of service 
        TextView text_textfield2 = (TextView) gridView.findViewById(R.id.txt_serviceLabel2);
        text_textfield2.setText(service_textField2[position]);
        
        //set logo of service 
        FetchableImageView imageView = (FetchableImageView) gridView
                .findViewById(R.id.img_service);
        imageView.setImage(context.getResources().getString(R.string.serviceurl)+ service_logo[position]); 


        return gridView;
    }

    
    @Override
    public int getCount() {
        return service_name.length;
    }

    @Override
    public Object getItem(int position) {
        // No backing object or stable id is exposed; getItemId also returns 0 for all rows.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
