/*
 * Callback that receives the team member the user selected.
 */
package ir.jalvetia.about_us;

public interface MemberListener {
    void onMemberSelected(MemberInfo member);
}
