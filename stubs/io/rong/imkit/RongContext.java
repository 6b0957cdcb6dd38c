/* Stand-in for Rong IM's RongContext (the chat cloud's SDK is served by no registry): the application context that
 * RongIM.init wraps, handed to input providers; it also answers what RongIM has registered (message templates,
 * extension providers, user infos, the location provider and the conversation behaviour listener). */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongContext extends ContextWrapper {
    private static RongContext instance;

    RongContext(Context base) {
        super(base);
    }

    static void setInstance(RongContext context) {
        instance = context;
    }

    /** The context of the last RongIM.init, or null before it. */
    public static RongContext getInstance() {
        return instance;
    }

    /** The provider registered for this content class, or null. */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return RongIM.templates.get(type);
    }

    public InputProvider.ExtendProvider[] getExtendProviders(Conversation.ConversationType type) {
        InputProvider.ExtendProvider[] providers = RongIM.extendProviders.get(type);
        return providers == null ? new InputProvider.ExtendProvider[0] : providers;
    }

    /** From the cache (refreshUserInfoCache), else from the UserInfoProvider; null when neither knows the user. */
    public UserInfo getUserInfoFromCache(String userId) {
        UserInfo info = RongIM.userInfoCache.get(userId);
        if (info == null && RongIM.userInfoProvider != null) {
            info = RongIM.userInfoProvider.getUserInfo(userId);
            if (info != null && RongIM.cacheUserInfo) {
                RongIM.userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    /** From the GroupInfoProvider (cached when it was set with caching on); null when unknown. */
    public Group getGroupInfoFromCache(String groupId) {
        Group group = RongIM.groupCache.get(groupId);
        if (group == null && RongIM.groupInfoProvider != null) {
            group = RongIM.groupInfoProvider.getGroupInfo(groupId);
            if (group != null && RongIM.cacheGroupInfo) {
                RongIM.groupCache.put(groupId, group);
            }
        }
        return group;
    }

    public RongIM.LocationProvider getLocationProvider() {
        return RongIM.locationProvider;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return RongIM.behaviorListener;
    }
}
