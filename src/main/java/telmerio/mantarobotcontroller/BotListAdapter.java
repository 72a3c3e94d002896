package telmerio.mantarobotcontroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
* This is the Custom Adapter used for the bot chooser screen
*/
public class BotListAdapter extends BaseAdapter
{
    /** This is the Layout inflater used to add bots **/
    private LayoutInflater inflater = null;

    /** This is the list where bots are stored **/
    private ArrayList<Bot> botList = new ArrayList<>();

    /** The is the view row of the row **/
    private View row;

    /** This is the set of discovered bots **/
    private Set<String> set;

    /**
    * This is the constructor of the Custom Adapter used to create and contain Bots in an easily accessible
    * data structure
    *
    * @param pContext Activity context
    * @param pSet Set of discovered bots
    */
    BotListAdapter (Context pContext, Set<String> pSet)
    {
        // sets up a service where you can activate views.
        set = pSet;
        // getView inflates rows only when this lookup returned a non-null inflater.
        inflater = (LayoutInflater)pContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This will update the bot list via a set of discovered bots
     */
    void update ()
    {
        // clears the list
        botList.clear ();

        // if the set size is 0 then no discovered bots, otherwise put in the discovered bots
        if (set.size () > 0)
        {
            // Each entry is split on ':'. An entry with no colon, or with nothing after it such as
            // "a:", splits into one part and is skipped. Anything after a second colon is dropped,
            // so "a:b:c" yields "a" and "b".
            for (String s: set)
            {
                String info[] = s.split (":");
                if (info.length > 1)
                {
                    botList.add (new Bot (info[0], info[1]));
                }
            }
        }

        // Sort and update
        Collections.sort (botList);
        notifyDataSetChanged ();
    }

    /**
    * Add individual robots to the list quickly
    *
    * @param b This is the Bot to add
    */
    void addItem (Bot b)
    {
        // The new bot is appended unsorted, and only the next update() sorts it in.
        botList.add (b);
        notifyDataSetChanged ();
        // The bot's string form also goes into BotChooserActivity.set. update() keeps only set
        // entries that split into two parts on ':'.
        BotChooserActivity.set.add (b.toString ());
    }

    /**
    * This removes a bot from the list
    *
    * @param b This is the Bot to remove
    */
    void removeItem (Bot b)
    {
        // No set is changed here, so a later update() brings the bot back if its entry is still in
        // the set being read.
        botList.remove (b);
        notifyDataSetChanged ();
    }

    /**
    * This gets the length of the botList
    *
    * @return length of the botList
    */
    public int getCount ()
    {
        return botList.size ();
    }

    /**
    * This will get an item from the botList
    *
    * @param pos Specified index of bot
    * @return A specified Bot from the botList
    */
    public Object getItem(int pos)
    {
        // An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException.
        return botList.get (pos);
    }

    /**
     * Item ids are not used by this adapter
     *
     * @return always 0
     */
    public long getItemId(int position)
    {
        return 0;
    }

    /**
    * Inflates a layout with the Bot information
    * in a given position
    *
    * @param position Index of the Bot in botList
    * @param convertView current view (not used)
    * @param parent Parent view that this view is attached to
    * @return The Layout being used
    */
    @SuppressLint("InflateParams")
    public View getView (int position, View convertView, ViewGroup parent)
    {
        // if you can inflate the layout then do it.
        if (inflater != null)
            row = inflater.inflate (R.layout.bot_row, null);

        // This will set the text view to the alias of the current bot in position of array.
        TextView robotText = row.findViewById (R.id.robot_id_text);
        robotText.setText (botList.get (position).getAlias ());

        //return the view back.
        return row;
    }


}
