/*
 * Turns the SDK's REST paths into full request URLs. Each getter calls server(context) for the
 * base and fills a template with String.format: %1$s is that base, and %2$s onward are the
 * getter's own arguments in order. The base comes from the cyvelix.help.url system property when
 * it is non-blank. Otherwise it comes from the help address in the stored user info, so that user
 * info must be set up before any getter runs unless the property is set. Two getters also append
 * the shared query parameters from HttpRequestParams.
 */
package com.cyvelix.internet;

import android.content.Context;

import com.cyvelix.utils.SDKPreference;

/**
 * Builds request URLs for the SDK endpoints. Every template takes the help service's address (server) as its first format argument (%1$s), so each getter reads the stored user info on
 * every call and needs that user info to be set up first.
 */
public class NewSDKInterface {

    public static final String CHAT_API = "https://sdk-chat.kf5.com";
    /**
     * SDK公用地址: "https://" + the help address, or the host of the system property
     * "cyvelix.help.url" (for example "http://127.0.0.1:8080") when it is set.
     */
    private static final String SERVER = "%1$s";

    /**
     * Public so a caller can set it with System.setProperty. It is read again on every getter
     * call, so a change takes effect on the next URL built, and a non-blank value overrides the
     * stored help address for every endpoint here.
     */
    public static final String HELP_URL_PROPERTY = "cyvelix.help.url";

    private static String server(Context context) {
        // Whitespace-only values count as unset and fall through to the stored address.
        String url = System.getProperty(HELP_URL_PROPERTY);
        if (url != null && url.trim().length() > 0) {
            return url.trim().replaceAll("/+$", "");
        }
        return "https://" + SDKPreference.getUserInfo(context).getHelpAddress();
    }
    // 获取所有类别链接
    private static final String ORDER_CATEGORIES = SERVER
            + "/sdkmobile/categories/list?page=%2$s&per_page=%3$s";
    // 获取帖子类别链接
    private static final String ORDER_FORUMS = SERVER
            + "/sdkmobile/categories/forums?page=%2$s&per_page=%3$s";
    // 获取类别id下的分区链接
    private static final String ORDER_FORUMS_WITH_ID = SERVER
            + "/sdkmobile/categories/forums?category_id=%2$s&page=%3$s&per_page=%4$s";
    // 获取所有帖子
    private static final String POSTS_LIST = SERVER
            + "/sdkmobile/posts/list?page=%2$s&per_page=%3$s";
    // 分区id获取帖子
    private static final String ORDER_POSTS_WITH_ID = SERVER
            + "/sdkmobile/forums/posts?forum_id=%2$s&page=%3$s&per_page=%4$s";
    // 获取工单列表
    private static final String ORDER_LIST = SERVER
            + "/sdkmobile/requests/list?page=%2$s&per_page=%3$s";
    // 获取工单属性
    private static final String ORDER_ATTRIBUTE = SERVER
            + "/sdkmobile/requests/view?ticket_id=%2$s";
    // 创建工单
    private static final String CREATE_ORDER = SERVER + "/sdkmobile/requests/create";
    // 回复工单
    private static final String REPLY_ORDER = SERVER + "/sdkmobile/requests/update";
    // 初始化工单用户接口
    private static final String INIT_TICKET_USER = SERVER
            + "/sdkmobile/init/verify";

    private static final String INIT_IM_USER = SERVER
            + "/sdkmobile/init/ImUser";

    // SDK查询工单
    private static final String SEARCH_ORDER = SERVER
            + "/sdkmobile/requests/search?query=%2$s";

    /**
     * 自定义工单字段
     */
    private static final String USER_CUSTOMER_FIELD = SERVER + "/sdkmobile/ticketFields/active?";

    private static final String POST_DETAIL = SERVER + "/sdkmobile/posts/view?post_id=%2$s";

    /**
     * 上传附件
     */
    private static final String UPLOAD_ATTACHMENT = SERVER + "/sdkmobile/attachments/create?version=2";
    /**
     * 对话附件上传
     */
    private static final String CHAT_UPLOAD_ATTACHMENT = SERVER + "/sdkmobile/kchat/upload?version=3";
    /**
     * 文档查询
     */
    private static final String DOUCUMENT_SEARCH = SERVER + "/sdkmobile/posts/search?query=%2$s";
    /**
     * 发送对话消息
     */
    private static final String CHAT_SEND_MESSAGE = SERVER + "/sdkmobile/kchat/send";
    /**
     * 获取当前所有的未读消息
     */
    private static final String GET_IM_MESSAGE_COUNT = SERVER + "/sdkmobile/kchat/getmessagecount?visitor_id=%2$s&message_id=%3$s&";

    /**
     * 保存token
     */
    private static final String SAVE_TOKEN = SERVER + "/sdkmobile/init/EndUserSaveToken";

    /**
     * 删除token
     */
    private static final String DELETE_TOKEN = SERVER + "/sdkmobile/init/EndUserDelToken?";

    /**
     * 回复工单详情
     */
    private static final String REPLY_DETAIL_LIST = SERVER + "/sdkmobile/requests/comments?ticket_id=%2$s&page=%3$s&per_page=%4$s";

    /**
     * visitorId and messageId fill %2$s and %3$s as decimal text. For example, 7 and 120 give
     * <base>/sdkmobile/kchat/getmessagecount?visitor_id=7&message_id=120& with the template's
     * trailing '&' kept.
     */
    public static String getImMessageCount(Context context, int visitorId, int messageId) {
        return String.format(GET_IM_MESSAGE_COUNT, server(context), visitorId, messageId);
    }

    /**
     * Builds the chat upload endpoint (kchat/upload, version=3), which is separate from the
     * attachments/create endpoint with version=2 built by uploadAttachment.
     */
    public static String getUploadAttachmentAPI(Context context) {
        return String.format(CHAT_UPLOAD_ATTACHMENT, server(context));
    }

    public static String getSendChatMessageApi(Context context) {
        return String.format(CHAT_SEND_MESSAGE, server(context));
    }

    /**
     * Ticket-side user initialisation (init/verify); getInitIMUserApi below builds the chat-side
     * counterpart at init/ImUser.
     */
    public static String getInitTicketUserApi(Context context) {
        return String.format(INIT_TICKET_USER, server(context));
    }

    public static String getInitIMUserApi(Context context) {
        return String.format(INIT_IM_USER, server(context));
    }

    /**
     * 获取工单属性
     */
    public static final String getOrderAttribute(Context context, String orderID) {
        String url;
        // orderID fills ticket_id as %2$s.
        url = String.format(ORDER_ATTRIBUTE, server(context), orderID);
        return url;
    }

    /**
     * 获取自定义字段属性
     */
    public static final String getCustomerField(Context context) {
        String url;
        // USER_CUSTOMER_FIELD ends in '?', so the string from HttpRequestParams.getCommunalParams
        // is appended straight after it and forms the whole query string.
        url = String.format(USER_CUSTOMER_FIELD, server(context)) + HttpRequestParams.getCommunalParams(context);
        return url;
    }

    /**
     * 保存token
     */
    public static String saveToken(Context context) {
        return String.format(SAVE_TOKEN, server(context));
    }

    /**
     * 删除token
     */
    public static String deleteToken(Context context) {
        // Built the same way as getCustomerField: DELETE_TOKEN ends in '?' and the shared
        // parameters are appended after it, whereas saveToken's URL has no query string.
        return String.format(DELETE_TOKEN, server(context)) + HttpRequestParams.getCommunalParams(context);
    }


    /**
     * SDK获取文档搜索
     */
    public static String getSearchDocument(String searchText, Context context) {
        String url;
        // searchText fills %2$s as the query value, in the form it was passed in.
        url = String.format(DOUCUMENT_SEARCH, server(context), searchText);
        return url;
    }

    /**
     * SDK获取所有工单列表
     */
    public static String getOrderList(Context context, int page, int perPage) {
        // For page 2 and perPage 20 this gives <base>/sdkmobile/requests/list?page=2&per_page=20.
        return String.format(ORDER_LIST, server(context), page, perPage);
    }

    /**
     * 创建工单
     */
    public static String createOrder(Context context) {
        String url;
        url = String.format(CREATE_ORDER, server(context));
        return url;
    }

    /**
     * 回复工单
     */
    public static String replyOrder(Context context) {
        String url;
        url = String.format(REPLY_ORDER, server(context));
        return url;
    }

    /**
     * 查询工单
     */
    public static String searchOrder(String searchString, Context context) {
        String url;
        url = String.format(SEARCH_ORDER, server(context), searchString);
        return url;
    }

    /**
     * 获取回复工单详情地址
     */
    public static String getOrderReplyDetail(String ticketId, int page, int per_page,
                                             Context context) {
        String url;
        // Values reach the template in the order ticketId, page, per_page, even though context
        // comes last in the signature.
        url = String.format(REPLY_DETAIL_LIST, server(context), ticketId, page, per_page);
        return url;
    }

    /**
     * 获取帖子类别列表
     */
    public static String getOrderCategoriesList(Context context, int page,
                                                int per_page) {
        String url;
        // Hits categories/list, unlike getOrderForumsList, which hits categories/forums with no
        // category filter.
        url = String.format(ORDER_CATEGORIES, server(context), page, per_page);
        return url;
    }

    /**
     * 获取帖子所属类下的子类别
     */
    public static String getOrderForumsList(Context context, int page, int per_page) {
        String url;
        url = String.format(ORDER_FORUMS, server(context), page, per_page);
        return url;
    }

    /**
     * 根据类别ID获取分区
     */
    public static String getOrderForumsById(String id, int page, int per_page, Context context) {
        String url;
        // id is a category id filling category_id (%2$s), with page and per_page following as %3$s
        // and %4$s.
        url = String.format(ORDER_FORUMS_WITH_ID, server(context), id, page, per_page);
        return url;
    }


    /**
     * 根据分区ID获取帖子
     */
    public static String getOrderPostById(String id, int page, int per_page, Context context) {
        String url;
        // Here id is a forum id filling forum_id, and the page arguments follow it.
        url = String.format(ORDER_POSTS_WITH_ID, server(context), id, page, per_page);
        return url;
    }

    /**
     * 获取所有帖子
     */
    public static String getAllPostsList(Context context, int page, int per_page) {
        String url;
        url = String.format(POSTS_LIST, server(context), page, per_page);
        return url;
    }

    public static String getPostDetail(String postId, Context context) {
        String url;
        // postId fills post_id as %2$s.
        url = String.format(POST_DETAIL, server(context), postId);
        return url;
    }

    public static String uploadAttachment(Context context) {
        // Builds the ticket attachment endpoint (attachments/create, version=2), which is distinct
        // from the chat upload URL.
        return String.format(UPLOAD_ATTACHMENT, server(context));
    }

}
