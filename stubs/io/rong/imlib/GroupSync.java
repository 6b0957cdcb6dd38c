/* Stand-in for the chat cloud's server-side group API (group sync / join / quit / dismiss), which the app's own
 * server calls to keep the cloud's group membership in step with its groups; the cloud is not available. The
 * backend stand-in hands over every group's members after each change; RongIMClient hands a group message to
 * every member. Plain Java, in the process. */
package io.rong.imlib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GroupSync {
    private static final Map<String, List<String>> members = new HashMap<String, List<String>>();

    private GroupSync() {
    }

    /** Replaces the membership of all groups: group id -> member user ids (a group left out is gone). */
    public static synchronized void sync(Map<String, ? extends Collection<String>> groups) {
        members.clear();
        for (Map.Entry<String, ? extends Collection<String>> e : groups.entrySet()) {
            members.put(e.getKey(), new ArrayList<String>(e.getValue()));
        }
    }

    /** The members of a group; empty when the cloud knows no such group. */
    static synchronized List<String> membersOf(String groupId) {
        List<String> list = members.get(groupId);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }
}
