package telmerio.mantarobotcontroller;

import android.support.annotation.NonNull;
import android.util.Log;

/**
 * A saved robot: an alias shown to the user and a name used to connect.
 */
public class Bot implements Comparable<Bot> {

    //instance variables
    private String alias;
    private String name;

    //constructors
    public Bot(String alias, String name){
        Log.i("Bot", "Created New Bot");
        this.alias = alias;
        this.name = name;
    }

    //toString: returns string of alias and name
    @NonNull
    @Override
    public String toString() {
        // The saved bot set holds strings in this "alias:name" form, and deleting a bot removes
        // exactly this string.
        return alias + ":" + name;
    }

    //getName: gets name from bot
    public String getName(){
        return name;
    }

    //getAlias: gets alias from bot
    public String getAlias() {
        return alias;
    }

    //compareTo: allows sorting by alias
    @Override
    public int compareTo(@NonNull Bot bot) {
        // Uses String.compareTo, so the order is case-sensitive: "Zeta" sorts before "alpha".
        return this.alias.compareTo(bot.alias);
    }
}
