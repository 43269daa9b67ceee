/*
 * Collects the string names that tie the app to its Parse backend. They cover the app id and
 * client key used when the Parse client starts, the names of the classes the screens query, and,
 * for each class, the field names used to read and write its objects. A value must equal the
 * server's class or field name exactly, since it is passed through unchanged. The same string can
 * appear in several groups, such as Heading or Category, because a field name only has to be
 * unique within one class.
 */
package com.tordarel.app;

public class Constants {

    // Parse server
    public static final String PARSE_APP_ID = "tordarel-app";
    public static final String PARSE_OLD_APP_ID = "tordarel-app";
    /**
     * Passed with PARSE_APP_ID to Parse.initialize when the application starts, before any screen
     * runs a query.
     */
    public static final String PARSE_CLIENT_KEY = "tordarel-client-key";

    public static final String SUPPORT_EMAIL_ADDRESS = "support@tordarel.app";

    // Settings
    public static final String SETTINGS_CLASS = "Settings";
    /**
     * Field names read from objects of the Settings class.
     */
    public static final String SETTINGS_LOGO = "Logo";
    public static final String SETTINGS_ABOUT_US = "AboutUs";
    public static final String SETTINGS_TOS = "TermsOfService";
    public static final String SETTINGS_CONTACT_US = "ContactUs";
    public static final String SETTINGS_BLOG_TEXT = "BlogText";
    public static final String SETTINGS_BLOG_IMAGE = "BlogImage";

    // AppHomePageLayout
    public static final String APP_HOME_PAGE_LAYOUT_CLASS = "AppHomePageLayout";
    /**
     * Field names of AppHomePageLayout objects; Heading here and Heading in the Slider group do
     * not clash because they belong to different classes.
     */
    public static final String SECTION_INDEX = "SectionIndex";
    public static final String SECTION_CATEGORY = "Category";
    public static final String SECTION_DOSE_HAVE_BANNER = "DoseHaveBanner";
    public static final String SECTION_BANNER_IMAGE = "BannerImage";
    public static final String SECTION_BANNER_TEXT = "BannerText";
    public static final String SECTION_HEADING = "Heading";
    public static final String SECTION_BUTTON_TEXT = "ButtonText";
    public static final String SECTION_TEXT_COLOR = "TextColor";
    public static final String SECTION_BACKGROUND = "Background";

    // Slider
    public static final String SLIDER_CLASS = "Slider";
    /**
     * Field names of Slider objects, read from that class only.
     */
    public static final String SLIDER_ICON = "Icon";
    public static final String SLIDER_HEADING = "Heading";
    public static final String SLIDER_SUBHEADING = "SubHeading";
    public static final String SLIDER_COLOR_CODE = "ColorCode";
    public static final String SLIDER_CLICKE_TYPE = "ClickType";
    public static final String SLIDER_CLICKE_ID = "ClickId";

    // Categories
    public static final String CATEGORIES_CLASS = "Categories";
    /**
     * Field names of Categories objects; ProductCategory pointers in Products refer to objects of
     * this class.
     */
    public static final String CATEGORIES_NAME = "CategoryName";
    public static final String CATEGORIES_IMAGE = "CategoryImage";
    public static final String CATEGORIES_IS_ACTIVE = "isActive";

    // Products
    public static final String PRODUCTS_CLASS = "Products";
    /**
     * ProductTitle is also the field the toolbar search matches against the typed text, ignoring
     * case.
     */
    public static final String PRODUCT_TITLE = "ProductTitle";
    public static final String PRODUCT_PRICE = "ProductPrice";
    /**
     * Holds a pointer to a Categories object rather than a category name.
     */
    public static final String PRODUCT_CATEGORY_POINTER = "ProductCategory";
    public static final String PRODUCT_DESCRIPTION = "Description";
    public static final String PRODUCT_SHORT_DESCRIPTION = "ShortDescription";
    public static final String PRODUCT_ADDITIONAL_INFO = "AdditionalInfo";
    /**
     * Five image slots, of which a product may fill only some; a one-image product sets just
     * Image1.
     */
    public static final String PRODUCT_IMAGE_1 = "Image1";
    public static final String PRODUCT_IMAGE_2 = "Image2";
    public static final String PRODUCT_IMAGE_3 = "Image3";
    public static final String PRODUCT_IMAGE_4 = "Image4";
    public static final String PRODUCT_IMAGE_5 = "Image5";
    public static final String PRODUCT_VIEWS = "Views";
    public static final String PRODUCT_TOTAL_STOCK = "TotalStock";
    public static final String PRODUCT_STOCK_SOLD = "StockSold";

    // Reviews
    public static final String REVIEWS_CLASS = "Reviews";
    public static final String REVIEWS_PRODUCT_POINTER = "ProductPointer";
    public static final String REVIEWS_NAME = "Name";
    public static final String REVIEWS_BODY = "ReviewBody";
    public static final String REVIEWS_RATING = "Rating";

    // BlogPosts
    public static final String BLOG_POSTS_CLASS = "BlogPosts";
    /**
     * Field names of BlogPosts objects; Category here is a pointer to a Categories object, as
     * posts are created with one.
     */
    public static final String BLOG_POSTS_TITLE = "Title";
    public static final String BLOG_POSTS_DESCRIPTION = "Description";
    public static final String BLOG_POSTS_CATEGORY = "Category";
    public static final String BLOG_POSTS_IMAGE1 = "Image1";
    public static final String BLOG_POSTS_IMAGE2 = "Image2";
    public static final String BLOG_POSTS_IMAGE3 = "Image3";

    // ChatUsers
    public static final String CHAT_USERS_CLASS = "ChatUsers";
    /**
     * Field names of ChatUsers objects; the Chat class below refers back to one of them through
     * ChatUserPointer.
     */
    public static final String CHAT_USERS_EMAIL = "Email";
    public static final String CHAT_USERS_NAME = "Name";
    public static final String CHAT_USERS_LAST_MSG = "LastMessage";

    // Chat
    public static final String CHAT_CLASS = "Chat";
    public static final String CHAT_MESSAGE = "Message";
    public static final String CHAT_FROM_ID = "FromId";
    public static final String CHAT_TO_ID = "ToId";
    public static final String CHAT_POINTER = "ChatUserPointer";

    // User
    public static final String USER_EMAIL = "email";
    /**
     * Custom user field, filled from the sign-up form's full name.
     */
    public static final String USER_FULL_NAME = "FullName";
    public static final String USER_AVATAR = "Avatar";
}
