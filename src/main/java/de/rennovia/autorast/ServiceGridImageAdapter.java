/*
 * Grid adapter that shows one cell per service, with its name and a logo. The two arrays are
 * parallel and indexed by position. getCount comes from the name array, so the logo array must be
 * at least as long.
 */
package de.rennovia.autorast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;

public class ServiceGridImageAdapter extends BaseAdapter {
    private Context context;
    private final String[] service_name;
    private final String[] service_logo;


    public ServiceGridImageAdapter(Context ctx, String[] nameofservice, String[] logo) {
        this.context = ctx;
        this.service_name = nameofservice;
        this.service_logo = logo;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	View gridView = convertView;

        
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Recycled cells are reused as they are; only new cells are inflated, and they are not
        // attached to a parent.
        if (convertView == null) {

            // get layout from servicesitems.xml
            gridView = inflater.inflate(R.layout.servicesitems, null);
          
        } else {
            gridView = convertView;
        }

        // set name of service 
        TextView text_name = (TextView) gridView.findViewById(R.id.service_name);
        text_name.setText(service_name[position]);
        
        //set logo of service 
        FetchableImageView imageView = (FetchableImageView) gridView
                .findViewById(R.id.img_service);
        // The URL is a plain concatenation of the serviceurl resource and the file name, so the
        // resource must end exactly where the file name begins.
        imageView.setImage(context.getResources().getString(R.string.serviceurl)+ service_logo[position]); 


        return gridView;
    }

    
    @Override
    public int getCount() {
        return service_name.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so a click handler has to read the arrays by position
        // itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
