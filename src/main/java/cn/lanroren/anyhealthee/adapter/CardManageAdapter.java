/*
 * Binds card maps to rows of a layout the caller chooses, showing each card's icon and name.
 * ArrayAdapter supplies the row count from the same list. The layout must contain drag_handle as
 * an ImageView and txtCardName as a TextView, because getView looks both up on every call.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class CardManageAdapter extends ArrayAdapter<HashMap<String, String>> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The same list is passed to the superclass, which supplies getCount; getView reads entries
     * here by position.
     */
    private List<HashMap<String, String>> cards = null;
    private int layout;

    private ImageLoader imageLoader;

    public CardManageAdapter(Context context, int resource, List<HashMap<String, String>> listCards){

        super(context,resource,listCards);
        
        this.context =context;
        this.layout = resource;
        this.cards = listCards;

        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if(convertView == null) {
            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the view, since the list adds the row itself.
            convertView = inflater.inflate(layout, parent, false);
        }


        ImageView imgCardIcon = (ImageView)convertView.findViewById(R.id.drag_handle);
        TextView txtCardMC = (TextView) convertView.findViewById(R.id.txtCardName);



        // The view with the drag_handle id also shows the icon, loaded from Media_URL with ICON as
        // the id parameter.
        imageLoader.displayImage(Constant.Media_URL + "?id=" + cards.get(position).get("ICON"), imgCardIcon);
        txtCardMC.setText(cards.get(position).get("GNMC"));

        return convertView;
    }


}
