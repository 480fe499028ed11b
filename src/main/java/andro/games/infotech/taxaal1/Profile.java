/*
 * Keeps a profile as a JSON string in static state and reads single string fields from it.
 */
package andro.games.infotech.taxaal1;

import org.json.JSONObject;

public class Profile {

    private static String profileJson;

    public static void setProfileJson(String json)
    {
        profileJson = json;
    }

    public static String getProfileValue(String key)
    {
        // Reparses on each call; a null string, missing key or parse error returns "" instead of
        // throwing.
        String ret = "";
        try
            {
                JSONObject json = new JSONObject(profileJson);
                ret = json.getString(key);
            }
        catch(Throwable t)
            {
                System.out.println("profile problem here "+t);
            }
        return ret;
    }
}
