package telmerio.mantarobotcontroller;

import android.util.Log;

import java.util.ArrayList;

public class User {
    public static ArrayList<User> userList = new ArrayList<>();
    public static int selectedUserIndex = -1;   //Used to identify the user selected in the list

    String username, password;
    int admin;

    /**
     * Constructor
     * @param user The corresponding user's username
     * @param pass The corresponding user's password
     * @param admin 1 if the user is an administrator
     */
    public User(String user, String pass, int admin)
    {
        Log.i("User", "Created new user");

        username = user;
        password = pass;
        this.admin = admin;
    }

    /**
     * Return the proper representation of the user account
     * @return The String to display in a list
     */
    @Override
    public String toString() {
        String adminStatus;

        if(admin == 1)
        {
            adminStatus = "(Admin)";
        }
        else
        {
            adminStatus = "(Non-Admin)";
        }

        return username + " " + adminStatus;
    }
}
