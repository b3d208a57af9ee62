/*
 * Plain public fields for one team member's profile, including the avatar's drawable name.
 */
package ir.jalvetia.about_us;

public class MemberInfo {
    public String about;
    public String avatar;
    public String fName;
    public int id;
    public String lName;
    public String linkedIn;
    public String mail;
    public String specialty;
    public String webLink;
}
