/*
 * register adds a route that stores the caller's remark for a colleague in the same company under
 * the key "callerId-colleagueId" in friendRemarks. seenBy reads that same key back onto a user
 * view.
 */
package stubs.server;

import com.google.gson.JsonObject;

/**
 * Stands in for the app server's colleague remarks: the remark name a user gives a colleague
 * ("users/updateFriend"), which that user then sees in the colleague's profile and the contact list.
 */
final class ContactApi {
    private ContactApi() {
    }

    static void register(Server.Routes r) {
        r.add("users/updateFriend", c -> {
            JsonObject me = c.user();
            JsonObject friend = c.store.user(c.lng("friendId", -1));
            if (friend == null || J.lng(friend, "orgId", -1) != J.lng(me, "orgId", -2)) {
                throw new ApiError(ApiError.NO_DATA, "用户不存在");
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", J.lng(me, "id", 0));
            row.addProperty("friendId", J.lng(friend, "id", 0));
            row.addProperty("remark", c.str("remark"));
            c.store.table("friendRemarks").put(J.str(me, "id") + "-" + J.str(friend, "id"), row);
            return "";
        });
    }

    /** A user's view as the caller sees it: with the remark the caller gave, when there is one. */
    static JsonObject seenBy(Call c, JsonObject view) throws ApiError {
        JsonObject row = c.store.table("friendRemarks").get(c.userId() + "-" + J.str(view, "id"));
        if (row != null && !J.empty(J.str(row, "remark"))) {
            view.addProperty("remark", J.str(row, "remark"));
        }
        return view;
    }
}
