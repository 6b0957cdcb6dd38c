/* Stand-in for Rong IM's UserInfo (the chat cloud's SDK is served by no registry): id, name and portrait of a chat
 * user, as the app hands them to RongIM.refreshUserInfoCache or a UserInfoProvider returns them. */
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    private String userId;
    private String name;
    private Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
