/*
 * Stores and queries the app's content entities through one lazily created DataStore, and keeps
 * in-memory copies of the App, the current Menu and the branding. Most writes come in pairs: a
 * private method that makes the store call, logs any exception and returns a Boolean, and a public
 * Async wrapper that hands that method to TaskRunner and passes the result either to the caller's
 * callback or to a static handler with an empty body. Reads run on the calling thread, load a
 * whole entity class with getAll, filter or sort it in memory, and on most failures fall back to
 * an empty list, an empty map or null. Likable content lists go through
 * insertItemsWithLikeGeneric, which copies the liked flag from the stored items onto the newly
 * saved ones. The update flags for app, menus, sections and section contents live in one
 * AppTimestamp object, which is read, edited and written back whole.
 */
package com.evdenia.services.data;

import android.content.Context;

import com.google.android.tz.BaseModule;
import com.google.android.tz.DataEntity;
import com.google.android.tz.DataStore;
import com.google.android.tz.Kernel;
import com.google.android.tz.SectionImage;
import com.google.android.tz.SectionQuote;
import com.google.android.tz.ServiceContext;
import com.google.android.tz.TaskRunner;
import com.evdenia.dtos.entity.App;
import com.evdenia.dtos.entity.AppContentsTimestampFlag;
import com.evdenia.dtos.entity.AppLink;
import com.evdenia.dtos.entity.AppTimestamp;
import com.evdenia.dtos.entity.BrandingEntity;
import com.evdenia.dtos.entity.Contact;
import com.evdenia.dtos.entity.HtmlTemplatePage;
import com.evdenia.dtos.entity.MediaFile;
import com.evdenia.dtos.entity.Menu;
import com.evdenia.dtos.entity.PERFilesEntity;
import com.evdenia.dtos.entity.PERSetEntity;
import com.evdenia.dtos.entity.Quote;
import com.evdenia.dtos.entity.Section;
import com.evdenia.dtos.entity.SocialMediaLink;
import com.evdenia.dtos.entity.StaticData;
import com.evdenia.dtos.entity.Story;
import com.evdenia.dtos.entity.WebUrl;
import com.evdenia.services.flow.SectionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Rule: following functions will be suffixed by "Async"
 * asynchronous functions run asynchronously and return immediately
 */
public class DataModule extends BaseModule {
    /**
     * Simple class name, used as the log tag by every logger call here; each message adds a
     * bracketed number or a method name so that log lines from different methods can be told
     * apart.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Assigned only by dataStore(Context), on its first call, and never reset, so every read and
     * write in the module goes through this one instance.
     */
    private DataStore store;
    /**
     * In-memory branding, set by insertBranding after a successful put or by getBranding on its
     * first call; once it is set, getBranding stops reading the store.
     */
    private BrandingEntity branding;

    /**
     * In-memory App for the KEY_App entry; insertApp sets it, and getApp loads from the store only
     * while it is still null.
     */
    App app = null;
    /**
     * In-memory Menu for the KEY_CurrentMenu entry; setCurrentMenu sets it, and getCurrentMenu
     * loads from the store only while it is still null.
     */
    Menu currentMenu = null;
    Section currentSection = null;

    public DataModule(Kernel kernel) {
        super(kernel);
    }

    /**
     * Returns true only when a non-empty list reached saveAll without an exception. A null or
     * empty list skips the store and returns false, and a store failure is logged and also returns
     * false, so the caller cannot tell these cases apart.
     */
    private Boolean insertMenus(List<Menu> menus, Context context) {
        try {
            if (menus != null && !menus.isEmpty()) {
                dataStore(context).saveAll(menus);
                return true;
            }
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[42]insertMenus:" + e.getMessage(), e);
        }
        return false;
    }

    /**
     * Returns every stored menu in Menu's natural order. A failure gives an immutable empty list,
     * so callers must not add to the result.
     */
    public List<Menu> getAllMenus(Context context) {
        try {
            ArrayList<Menu> menus = dataStore(context).getAll(Menu.class);
            // The list returned by getAll is sorted in place with Menu's compareTo, so callers get
            // menus in that order rather than in storage order.
            Collections.sort(menus);
            return menus;
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[46]getAllMenus:" + e.getMessage(), e);
        }

        return Collections.emptyList();
    }

    /**
     * Runs insertMenus as a TaskRunner task and passes its Boolean to the callback. The lambda
     * keeps a reference to the list, so the data saved is the list as it stands when the task
     * runs, not when this method was called.
     */
    public void insertMenusAsync(Context context, List<Menu> menus, TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertMenus(menus, context), callback);
    }

    private Boolean insertApp(App app, Context context) {
        try {
            // The cached App is set before the put, so even when the put throws and false is
            // returned, getApp hands back this object until another insertApp replaces it.
            this.app = app;
            dataStore(context).put("KEY_App", app);
            return true;
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[39]insertApp:", e);
        }
        return false;
    }

    public App getApp(Context context) {
        try {
            // A load happens only while the cache is null; if the load itself yields null, the
            // cache stays null and the next call loads again.
            if (this.app == null) {
                this.app = dataStore(context).load("KEY_App", App.class);
            }
            return this.app;
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[40]getApp:", e);
        }

        return null;
    }

    /**
     * Schedules insertApp on TaskRunner; the callback receives its Boolean.
     */
    public void insertAppAsync(Context context, App app, TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertApp(app, context), callback);
    }

    private Boolean insertSection(List<Section> sections, Context context) {
        try {
            // Same contract as insertMenus: only a non-empty list is written, and null or empty
            // input returns false without touching the store.
            if (sections != null && sections.isEmpty() == false) {
                dataStore(context).saveAll(sections);
                return true;
            }
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[49]insertSection:" + e.getMessage(), e);
        }
        return false;
    }

    public void insertSectionsAsync(Context context, List<Section> sections, TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertSection(sections, context), callback);
    }

    /**
     * Returns sections in store order, unsorted, unlike getAllMenus. The filtering callers below
     * sort their own results, or key them in a TreeMap.
     */
    public List<Section> getAllSections(Context context) {
        try {
            return dataStore(context).getAll(Section.class);
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[51]getAllSections:" + e.getMessage(), e);
        }
        return Collections.emptyList();
    }

    /**
     * Looks the section up by uuid in the store on every call and never reads or writes the
     * currentSection field. It returns whatever the store gives for that uuid, and null when the
     * lookup throws.
     */
    public Section getCurrentSection(Context context, String sectionUuid) {
        try {
            return dataStore(context).get(Section.class, sectionUuid);
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[50]getCurrentSection:", e);

        }

        return null;
    }

    /**
     * Lazy counterpart of setCurrentMenu: the first non-null load is cached, and later calls
     * return the cached menu without reading the store.
     */
    public Menu getCurrentMenu(Context context) {
        try {
            if (this.currentMenu == null) {
                this.currentMenu = dataStore(context).load("KEY_CurrentMenu", Menu.class);
            }
            return this.currentMenu;
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[45]getCurrentMenu:" + e.getMessage(), e);
        }
        return null;
    }

    /**
     * A null menu is rejected with a warning and false, leaving both the cache and the stored
     * value as they were. Otherwise the cache is updated before the put, so a failed put still
     * changes what getCurrentMenu returns.
     */
    private Boolean setCurrentMenu(Menu menu, Context context) {
        try {
            if (menu != null) {
                this.currentMenu = menu;
                this.dataStore(context).put("KEY_CurrentMenu", menu);
                return true;
            }
            Kernel.instance().logger().warn(tag, "Error in setCurrentMenu(): menu object is null");
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[43]setCurrentMenu:", e);
        }

        return false;
    }

    /**
     * Takes no callback, unlike the insert wrappers. The Boolean goes to onCurrentMenuSet, whose
     * body is empty, so a failure shows only in the log.
     */
    public void setCurrentMenuAsync(Context context, Menu menu) {
        TaskRunner.instance().execute(() -> setCurrentMenu(menu, context),
                DataModule::onCurrentMenuSet);
    }

    private static void onCurrentMenuSet(Boolean result) {
    }

    public List<Menu> getMenusByFilter(Context context, String filter) {
        try {
            // Starts from getAllMenus, which already returns an empty list rather than null on
            // failure, so an empty store gives an empty, sorted result.
            List<Menu> allMenus = this.getAllMenus(context);
            List<Menu> menus = new ArrayList<>();

            if (allMenus != null && allMenus.size() > 0) {
                for (Menu menu : allMenus) {
                    String menuTitle = menu.getTitle();
                    // Matches a case-insensitive substring: filter "new" lowercases to "new" and
                    // is found in the title "Latest News" as "latest news". An empty filter
                    // matches every menu. A null filter, or a menu with a null title, throws, and
                    // the whole call returns an empty list.
                    if (menuTitle.toLowerCase().indexOf(filter.toLowerCase()) != -1) {
                        menus.add(menu);

                    }
                }
            }
            Collections.sort(menus);
            return menus;
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[47]getMenuByFilter:" + e.getMessage(), e);
        }
        return Collections.emptyList();
    }

    /**
     * Writes one contact back with update, not saveAll, and logs the contact itself through string
     * concatenation when that fails.
     */
    private Boolean updateContact(Context context, Contact contact) {
        try {
            dataStore(context).update(contact);

            return true;
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[34]updateContact:" + contact, e);
        }

        return false;
    }

    public void updateContactAsync(Context context, Contact contact) {
        TaskRunner.instance().execute(() -> updateContact(context, contact), DataModule::onContactUpdated);
    }

    private static void onContactUpdated(Boolean result) {
    }

    /**
     * Has no null or empty check, unlike the other list inserts. insertItemsWithLike only queues a
     * task, so true means the task was queued; the nested insertItemsWithLikeGeneric later warns
     * and returns false for a null or empty list.
     */
    private Boolean insertContact(Context context, List<Contact> contacts) {
        try {
            insertItemsWithLike(context, Contact.class, contacts);

            return true;
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[33]insertContact:" + e.getMessage(), e);
        }

        return false;
    }

    /**
     * The callback may fire before the contacts are stored, because the actual save is a second
     * task queued inside insertContact.
     */
    public void insertContactsAsync(Context context, List<Contact> contacts, TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertContact(context, contacts), callback);
    }

    /**
     * getItemsBySectionId has no catch of its own, so an item with a null section uuid makes it
     * throw; this wrapper turns that into a logged error and an empty list.
     */
    public List<Contact> getContactsBySectionId(Context context, String sectionUuid) {
        try {
            return getItemsBySectionId(context, Contact.class, sectionUuid);
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[35]getContactBySectionId:" + sectionUuid, e);
        }

        return Collections.emptyList();
    }

    public List<Contact> getContactsBySectionIdAndFilter(Context context, String sectionUuid, String filter) {
        try {
            return getItemsBySectionIdAndFilter(context, Contact.class, sectionUuid, filter);
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[36]getContactBySectionIdAndFilter:" + sectionUuid + ", " + filter, e);
        }
        return Collections.emptyList();
    }

    /**
     * Liked contacts from every section, in store order.
     */
    public List<Contact> getContactsLiked(Context context) {
        try {
            return getLikedItems(context, Contact.class);
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[37]getContactLiked:", e);
        }
        return Collections.emptyList();
    }

    /**
     * Keeps only the sections for which the kernel's "LIKES" feature check passes, then sorts
     * them. The check is made per section, so sections under the same menu can differ.
     */
    public List<Section> getSectionsByLikesEnable(Context context) {
        try {
            List<Section> allSections = this.getAllSections(context);
            List<Section> sections = new ArrayList<>();

            for (Section s : allSections) {
                if (Kernel.instance().features().isEnabled(s, "LIKES")) {
                    sections.add(s);
                }
            }
            Collections.sort(sections);
            return sections;
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[54]getSectionByLikesEnable:" + e.getMessage(), e);
        }
        return Collections.emptyList();
    }

    public List<Section> getSectionsByMenuId(Context context, String menuUuid) {
        try {
            List<Section> allSections = this.getAllSections(context);
            List<Section> sections = new ArrayList<>();

            for (Section s : allSections) {
                // equals is called on the section's own menu uuid, so a null menuUuid argument
                // matches nothing, while a section whose menu uuid is null throws and turns the
                // whole result into an empty list.
                if (s.getMenuUuid().equals(menuUuid)) {
                    sections.add(s);
                }
            }
            Collections.sort(sections);
            return sections;
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[55]getSectionByMenuId:" + e.getMessage(), e);
        }
        return Collections.emptyList();
    }

    public List<Section> getSectionsByMenuIdAndFilter(Context context, String menuUuid, String filter) {
        try {
            // Reads the store directly instead of through getAllSections; if getAll returns null,
            // the method falls through to the empty list.
            List<Section> allSections = dataStore(context).getAll(Section.class);
            if (allSections != null) {

                List<Section> sections = new ArrayList<>();
                // Normalises the query by removing every character that is not an ASCII letter or
                // digit and then uppercasing: "e-mail!" becomes "EMAIL". A query made only of
                // spaces or punctuation becomes empty and then matches every section of the menu.
                filter = filter.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
                for (Section s : allSections) {
                    // Titles go through the same normalisation, so "E-Mail Us" becomes "EMAILUS"
                    // and contains "EMAIL". Accented letters are removed from both sides, not
                    // matched.
                    String title = s.getTitle().replaceAll("[^A-Za-z0-9]", "").toUpperCase();
                    if (s.getMenuUuid().equals(menuUuid) && title.indexOf(filter) != -1) {
                        sections.add(s);
                    }
                }
                Collections.sort(sections);
                return sections;
            }
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[56]getSectionByMenuIdAndFilter:" + e.getMessage(), e);
        }
        return Collections.emptyList();
    }

    /**
     * Liked StaticData entries across all sections, in store order.
     */
    public List<StaticData> getStaticDataLiked(Context context) {
        try {
            return getLikedItems(context, StaticData.class);
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[97]getStaticDataLiked:" + e.getMessage(), e);
        }
        return Collections.emptyList();
    }

    /**
     * Writes a single WebUrl back with update and logs the WebUrl itself on failure.
     */
    private Boolean updateWebUrl(Context context, WebUrl webUrl) {
        try {
            dataStore(context).update(webUrl);
            return true;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "updateWebUrl:" + webUrl, ex);
        }

        return false;
    }

    private static void onWebUrlUpdated(Boolean result) {
    }

    /**
     * Fire-and-forget: the result goes to onWebUrlUpdated, whose body is empty.
     */
    public void updateWebUrlAsync(Context context, WebUrl url) {
        TaskRunner.instance().execute(() -> updateWebUrl(context, url), DataModule::onWebUrlUpdated);
    }

    /**
     * A null or empty list returns false before anything is scheduled. Otherwise true means only
     * that the save task was queued with insertItemsWithLike.
     */
    private Boolean insertWebUrl(List<WebUrl> webUrls, Context context) {
        try {
            if (webUrls != null && !webUrls.isEmpty()) {
                insertItemsWithLike(context, WebUrl.class, webUrls);
                return true;
            }
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "insertWebUrl:" + e.getMessage(), e);
        }

        return false;
    }

    public void insertWebUrlsAsync(Context context, List<WebUrl> webUrls, TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertWebUrl(webUrls, context), callback);
    }

    /**
     * Filtering by exact section uuid happens in getItemsBySectionId; this wrapper only catches
     * failures and turns them into an empty list.
     */
    public List<WebUrl> getWebUrlsBySectionId(Context context, String sectionUuid) {
        try {
            return getItemsBySectionId(context, WebUrl.class, sectionUuid);
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "getWebUrlBySectionId:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    /**
     * Section match plus a punctuation-insensitive text search over each WebUrl's
     * getContentForSearch text.
     */
    public List<WebUrl> getWebUrlsBySectionIdAndFilter(Context context, String sectionUuid, String filter) {
        try {
            return getItemsBySectionIdAndFilter(context, WebUrl.class, sectionUuid, filter);
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "getWebUrlBySectionIdAndFilter:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    public List<WebUrl> getWebUrlLiked(Context context) {
        try {
            return getLikedItems(context, WebUrl.class);
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "getWebUrlLiked:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    /**
     * Writes a single Story back with update; used through updateStoryAsync, whose outcome goes to
     * an empty handler.
     */
    private Boolean updateStory(Context context, Story story) {
        try {
            dataStore(context).update(story);
            return true;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "updateStory:" + story, ex);
        }
        return false;
    }

    private static void onStoryUpdated(Boolean result) {
    }

    public void updateStoryAsync(Context context, Story story) {
        TaskRunner.instance().execute(() -> updateStory(context, story), DataModule::onStoryUpdated);
    }


    /**
     * A non-empty list is handed to insertItemsWithLike, so the liked flags of stories already
     * stored are carried over to their new copies.
     */
    private Boolean insertStory(List<Story> stories, Context context) {
        try {
            if (stories != null && !stories.isEmpty()) {
                insertItemsWithLike(context, Story.class, stories);
                return true;
            }
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "insertStory:" + ex.getMessage(), ex);
        }

        return false;
    }

    public void insertStoriesAsync(Context context, List<Story> stories, TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertStory(stories, context), callback);
    }

    public List<Story> getStoriesBySectionId(Context context, String sectionUuid) {
        try {
            return getItemsBySectionId(context, Story.class, sectionUuid);
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "updateStory:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    public List<Story> getStoryBySectionIdAndFilter(Context context, String sectionUuid, String filter) {
        try {
            return getItemsBySectionIdAndFilter(context, Story.class, sectionUuid, filter);
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "getStoryBySectionIdAndFilter:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    public List<Story> getStoryLiked(Context context) {
        try {
            return getLikedItems(context, Story.class);
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "getStoryLiked:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    /**
     * Direct lookup by uuid, returning whatever the store gives for it; null comes only from the
     * catch.
     */
    public Story getStoryById(Context context, String storyUuid) {
        try {
            return dataStore(context).get(Story.class, storyUuid);
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "getStoryById:" + storyUuid, ex);
        }
        return null;
    }

    /**
     * HTML template pages of one section, in store order; store errors give an empty list.
     */
    public List<HtmlTemplatePage> getHtmlTemplatePagesBySectionId(Context context, String sectionUuid) {
        try {
            return getItemsBySectionId(context, HtmlTemplatePage.class, sectionUuid);
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[63]getHtmlTemplatePageBySectionId:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    public List<HtmlTemplatePage> getHtmlTemplatePagesBySectionIdAndFilter(Context context, String sectionUuid, String filter) {
        try {
            return getItemsBySectionIdAndFilter(context, HtmlTemplatePage.class, sectionUuid, filter);
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[64]getHtmlTemplatePageBySectionIdAndFilter:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    public List<HtmlTemplatePage> getHtmlTemplatePagesLiked(Context context) {
        try {
            return getLikedItems(context, HtmlTemplatePage.class);
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[65]getHtmlTemplatePageLiked:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    /**
     * Same single-item update pattern as the other content types; the logged message includes the
     * page object.
     */
    private Boolean updateHtmlTemplatePage(Context context, HtmlTemplatePage htmlTemplatePage) {
        try {
            dataStore(context).update(htmlTemplatePage);
            return true;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[62]updateHtmlTemplatePage:" + htmlTemplatePage, ex);
        }

        return false;
    }

    private static void onHtmlTemplatePageUpdated(Boolean result) {
    }

    public void updateHtmlTemplatePageAsync(Context context, HtmlTemplatePage htmlTemplatePage) {
        TaskRunner.instance().execute(() -> updateHtmlTemplatePage(context, htmlTemplatePage),
                DataModule::onHtmlTemplatePageUpdated);
    }

    /**
     * Null or empty input returns false without scheduling; otherwise the pages go through the
     * like-preserving insert.
     */
    private Boolean insertHtmlTemplatePage(List<HtmlTemplatePage> htmlTemplatePages, Context context) {
        try {
            if (htmlTemplatePages != null && !htmlTemplatePages.isEmpty()) {
                insertItemsWithLike(context, HtmlTemplatePage.class, htmlTemplatePages);
                return true;
            }
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[61]insertHtmlTemplatePage:" + ex.getMessage(), ex);
        }

        return false;
    }

    public void insertHtmlTemplatePagesAsync(Context context, List<HtmlTemplatePage> htmlTemplatePages,
                                             TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertHtmlTemplatePage(htmlTemplatePages, context), callback);
    }

    /**
     * Unlike its siblings, this logs the exception message rather than the quote object.
     */
    private Boolean updateQuote(Context context, Quote quote) {
        try {
            dataStore(context).update(quote);
            return true;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[74]updateQuote:" + ex.getMessage(), ex);
        }
        return false;
    }

    private static void onQuoteUpdated(Boolean result) {
    }

    public void updateQuoteAsync(Context context, Quote quote) {
        TaskRunner.instance().execute(() -> updateQuote(context, quote), DataModule::onQuoteUpdated);
    }

    /**
     * Queues the like-preserving insert for a non-empty list; true does not mean the quotes are
     * stored yet.
     */
    private Boolean insertQuote(List<Quote> quotes, Context context) {
        try {
            if (quotes != null && !quotes.isEmpty()) {
                insertItemsWithLike(context, Quote.class, quotes);
                return true;
            }
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[73]insertQuote:" + ex.getMessage(), ex);
        }
        return false;
    }

    public void insertQuotesAsync(Context context, List<Quote> quotes, TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertQuote(quotes, context), callback);
    }

    public List<Quote> getQuotesBySectionId(Context context, String sectionUuid) {
        try {
            return getItemsBySectionId(context, Quote.class, sectionUuid);
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[75]getQuoteBySectionId:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    public List<Quote> getQuotesBySectionIdAndFilter(Context context, String sectionUuid, String filter) {
        try {
            return getItemsBySectionIdAndFilter(context, Quote.class, sectionUuid, filter);
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[76]getQuoteBySectionIdAndFilter:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    /**
     * Liked quotes from every section, in store order.
     */
    public List<Quote> getQuotesLiked(Context context) {
        try {
            return getLikedItems(context, Quote.class);
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[77]getQuoteLiked:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    /**
     * Synchronous, unlike the other update methods: it calls update on the calling thread and
     * returns the outcome directly as a primitive boolean.
     */
    public boolean saveStaticData(Context context, StaticData sd) {
        try {
            dataStore(context).update(sd);
            return true;
        } catch (Exception e) {
            Kernel.instance().logger().error(this.tag, "[81]saveStaticData:" + sd, e);
        }
        return false;
    }

    /**
     * Deletes by uuid, scoped by the fully qualified class name, the same kind of name the
     * truncate methods pass.
     */
    public boolean deleteStaticDataById(Context context, String staticDataUuid) {
        try {
            dataStore(context).deleteById(staticDataUuid, StaticData.class.getName());
            return true;
        } catch (Exception e) {
            Kernel.instance().logger().error(this.tag, "[80]deleteStaticDataById:" + staticDataUuid, e);
        }
        return false;
    }

    /**
     * The failure return sits inside the catch, but the outcome is the same as elsewhere: null
     * after logging.
     */
    public StaticData getStaticDataById(Context context, String staticDataUuid) {
        try {
            return dataStore(context).get(StaticData.class, staticDataUuid);
        } catch (Exception e) {
            Kernel.instance().logger().error(this.tag, "[79]getStaticDataById:" + staticDataUuid, e);
            return null;
        }
    }

    /**
     * This loads the whole AppTimestamp, changes one flag and writes the whole object back under
     * KEY_AppTimestamp. The write runs in the same task, so a change scheduled next loads this one,
     * and its result only reaches onAppUpdateStatusSaved, which ignores it. A true return
     * therefore means the load and the change succeeded.
     */
    private Boolean updateTimestampStatusOfApp(Context context, boolean status) {
        try {
            // getAppTimestamp never returns null, so the setter below cannot fail on a null. After
            // a failed load it edits a new object, and saving that object replaces what was stored
            // with its values.
            AppTimestamp appTimestamp = getAppTimestamp(context);
            appTimestamp.setAppUpdateAvailable(status);
            onAppUpdateStatusSaved(insertAppTimestamp(appTimestamp, context));

            return true;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[9]updateTimestampStatusOfApp:" + ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * Receives the result of the inner save and does nothing with it, so the outer method's true
     * does not depend on it.
     */
    private static void onAppUpdateStatusSaved(Boolean result) {
    }

    /**
     * Fire-and-forget: the task's result goes to onAppUpdateStatusSet, which has an empty body.
     */
    public void updateTimestampStatusOfAppAsync(Context context, boolean status) {
        TaskRunner.instance().execute(() -> updateTimestampStatusOfApp(context, status), DataModule::onAppUpdateStatusSet);
    }

    private static void onAppUpdateStatusSet(Boolean result) {
    }

    /**
     * Same load, edit and save sequence as the app flag, but sets the menu update flag; the other
     * flags are kept from whatever object was loaded.
     */
    private Boolean updateTimestampStatusOfMenu(Context context, boolean status) {
        try {
            AppTimestamp appTimestamp = getAppTimestamp(context);
            appTimestamp.setMenuUpdateAvailable(status);
            onMenuUpdateStatusSaved(insertAppTimestamp(appTimestamp, context));

            return true;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[11]updateTimestampStatusOfMenu:" + ex.getMessage(), ex);
        }
        return false;
    }

    private static void onMenuUpdateStatusSaved(Boolean result) {
    }

    public void updateTimestampStatusOfMenuAsync(Context context, boolean status) {
        TaskRunner.instance().execute(() -> updateTimestampStatusOfMenu(context, status), DataModule::onMenuUpdateStatusSet);
    }

    private static void onMenuUpdateStatusSet(Boolean result) {
    }

    /**
     * Same sequence again for the section update flag; all three methods share the single
     * KEY_AppTimestamp entry.
     */
    private Boolean updateTimestampStatusOfSection(Context context, boolean status) {
        try {
            AppTimestamp appTimestamp = getAppTimestamp(context);
            appTimestamp.setSectionUpdateAvailable(status);
            onSectionUpdateStatusSaved(insertAppTimestamp(appTimestamp, context));

            return true;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[10]updateTimestampStatusOfSection:" + ex.getMessage(), ex);
        }
        return false;
    }

    private static void onSectionUpdateStatusSaved(Boolean result) {
    }

    public void updateTimestampStatusOfSectionAsync(Context context, boolean status) {
        TaskRunner.instance().execute(() -> updateTimestampStatusOfSection(context, status), DataModule::onSectionUpdateStatusSet);
    }

    private static void onSectionUpdateStatusSet(Boolean result) {
    }

    /**
     * This keeps at most one flag per sectionUuid. An existing flag is updated in place, and a new
     * one is appended only when no flag for the uuid exists. The edited AppTimestamp is then
     * rewritten as a whole. Returns true once the save has run and false only when loading or
     * editing throws.
     */
    private Boolean setAppContentsTimestampFlagStatus(Context context, String sectionUuid, boolean status) {
        try {
            AppTimestamp appTimestamp = getAppTimestamp(context);
            boolean found = false;
            for (AppContentsTimestampFlag acu : appTimestamp.getContentsUpdateFlags()) {
                // equals is called on the stored flag's section uuid, so a stored flag with a null
                // uuid throws, and the method logs and returns false without saving.
                if (acu.getSectionUuid().equals(sectionUuid)) {
                    acu.setUpdateAvailable(status);
                    found = true;
                    break;
                }
            }
            if (!found) {
                AppContentsTimestampFlag appContentsTimestampFlag = new AppContentsTimestampFlag();
                appContentsTimestampFlag.setSectionUuid(sectionUuid);
                appContentsTimestampFlag.setUpdateAvailable(status);
                appTimestamp.getContentsUpdateFlags().add(appContentsTimestampFlag);
            }

            // Example: flags exist for sections A and B. A call for C with true appends a third
            // flag, while a call for A with false flips A in place and the count stays at two.
            onContentsFlagSaved(insertAppTimestamp(appTimestamp, context));
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[13]setAppContentsTimestampFlagStatus:" + ex.getMessage(), ex);
            return false;
        }
        return true;
    }

    private static void onContentsFlagSaved(Boolean result) {
    }

    /**
     * Fire-and-forget wrapper; onContentsFlagStatusSet has an empty body.
     */
    public void setAppContentsTimestampFlagStatusAsync(Context context, String sectionUuid, boolean status) {
        TaskRunner.instance().execute(() -> setAppContentsTimestampFlagStatus(context, sectionUuid, status),
                DataModule::onContentsFlagStatusSet);
    }

    private static void onContentsFlagStatusSet(Boolean result) {
    }

    /**
     * Called directly on the current task by the four flag setters above, and through
     * insertAppTimestampAsync by outside callers. A null timestamp is skipped with false.
     */
    private Boolean insertAppTimestamp(AppTimestamp appTimestamp, Context context) {
        try {
            if (appTimestamp != null) {
                dataStore(context).put("KEY_AppTimestamp", appTimestamp);
                return true;
            }
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[7]insertAppTimestamp:" + e.getMessage(), e);
        }

        return false;
    }

    public void insertAppTimestampAsync(Context context, AppTimestamp appTimestamp, TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertAppTimestamp(appTimestamp, context), callback);
    }

    /**
     * Discards truncateAppTimestamp's boolean, so callers of this method cannot tell whether the
     * removal worked.
     */
    public void clearAppTimestamp(Context context) {
        truncateAppTimestamp(context);
    }

    /**
     * Never returns null: a missing entry or a failed load both give a new AppTimestamp with the
     * fixed uuid set. That object is not written back, so each call builds a new one until a
     * timestamp is saved.
     */
    public AppTimestamp getAppTimestamp(Context context) {
        try {
            AppTimestamp appTimestamp = dataStore(context).load("KEY_AppTimestamp", AppTimestamp.class);
            if (appTimestamp == null) { //No entry in database
                appTimestamp = new AppTimestamp();
                appTimestamp.setAppUuid("00000000-0000-0000-0000-000000000000");
            }
            return appTimestamp;
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[8]getAppTimestamp:" + e.getMessage(), e);
        }
        AppTimestamp appTimestamp = new AppTimestamp();
        appTimestamp.setAppUuid("00000000-0000-0000-0000-000000000000");
        return appTimestamp;
    }

    /**
     * Removes the single key; the next getAppTimestamp then builds a new object.
     */
    public boolean truncateAppTimestamp(Context context) {
        try {
            dataStore(context).remove("KEY_AppTimestamp");
            return true;
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[14]truncateAppTimestamp:" + e.getMessage(), e);
        }

        return false;
    }

    /**
     * Saves PER file entities as individual entities with saveAll, not through the like-preserving
     * path. A null or empty list returns false.
     */
    private Boolean insertPERFilesEntity(List<PERFilesEntity> perFilesEntities, Context context) {
        try {
            if (perFilesEntities != null && !perFilesEntities.isEmpty()) {
                dataStore(context).saveAll(perFilesEntities);
                return true;
            }
            return false;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[15]insertPERFilesEntity:" + ex.getMessage(), ex);
        }

        return false;
    }

    public void insertPERFilesEntitiesAsync(Context context, List<PERFilesEntity> perFilesEntities,
                                            TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertPERFilesEntity(perFilesEntities, context), callback);
    }

    /**
     * Keeps entities of the given type and, when title is not null, of that exact title. The
     * stored type is compared as text, so type 3L matches "3"; a null type becomes the text "null"
     * and matches only entities whose type is that text.
     */
    public List<PERFilesEntity> getPERFilesEntities(String title, Long type, Context context) {
        try {
            List<PERFilesEntity> perFilesEntities = dataStore(context).getAll(PERFilesEntity.class);
            List<PERFilesEntity> result = new ArrayList<>();
            for (PERFilesEntity pe : perFilesEntities) {

                if (title != null) {
                    if (pe.getTitle().equals(title) && pe.getType().equals(String.valueOf(type))) {
                        result.add(pe);
                    }
                } else if (pe.getType().equals(String.valueOf(type))) {
                    result.add(pe);
                }

            }
            return result;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[16]getPERFilesEntity:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    /**
     * Clears all stored PERFilesEntity entries at once, addressed by the class's fully qualified
     * name.
     */
    public boolean truncatePERFilesEntities(Context context) {
        try {
            dataStore(context).truncate(PERFilesEntity.class.getName());
            return true;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[17]truncatePERFilesEntity:" + ex.getMessage(), ex);
        }

        return false;
    }

    private Boolean insertPERSetEntity(List<PERSetEntity> perSetEntities, Context context) {
        try {
            if (perSetEntities != null && !perSetEntities.isEmpty()) {
                dataStore(context).saveAll(perSetEntities);
                return true;
            }
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[18]insertPERSetEntity:" + ex.getMessage(), ex);
        }
        return false;
    }

    public void insertPERSetEntitiesAsync(Context context, List<PERSetEntity> perSetEntities,
                                          TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertPERSetEntity(perSetEntities, context), callback);
    }

    /**
     * Same selection as getPERFilesEntities, except that the stored type is compared with the Long
     * argument directly through equals, with no String.valueOf. A null argument therefore matches
     * nothing.
     */
    public List<PERSetEntity> getPERSetEntities(String title, Long type, Context context) {
        try {
            List<PERSetEntity> perSetEntities = dataStore(context).getAll(PERSetEntity.class);
            List<PERSetEntity> result = new ArrayList<>();
            for (PERSetEntity se : perSetEntities) {

                if (title != null) {
                    if (se.getTitle().equals(title) && se.getType().equals(type)) {
                        result.add(se);
                    }
                } else if (se.getType().equals(type)) {
                    result.add(se);
                }

            }
            return result;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[19]getPERSetEntity:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    /**
     * Clears all stored PERSetEntity entries at once, addressed by class name.
     */
    public boolean truncatePERSetEntities(Context context) {
        try {
            dataStore(context).truncate(PERSetEntity.class.getName());
            return true;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[20]truncatePERSetEntity:" + ex.getMessage(), ex);
        }

        return false;
    }

    /**
     * All app links are kept as one list value under a single key, so each insert replaces the
     * whole list. An empty list is not written, which leaves the previous list in place.
     */
    private Boolean insertAllAppLinks(List<AppLink> allAppLinks, Context context) {
        try {
            if (allAppLinks != null && !allAppLinks.isEmpty()) {
                dataStore(context).put("KEY_AppLinkAll", allAppLinks);
                return true;
            }
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[24]insertAllAppLinks:" + e.getMessage(), e);
        }

        return false;
    }

    public void insertAllAppLinksAsync(Context context, List<AppLink> allAppLinks, TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertAllAppLinks(allAppLinks, context), callback);
    }

    /**
     * Removing the key is the only way to empty this list, since insertAllAppLinks ignores empty
     * input.
     */
    public boolean truncateAllAppLinks(Context context) {
        try {
            dataStore(context).remove("KEY_AppLinkAll");
            return true;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[26]truncateAllAppLink:" + ex.getMessage(), ex);
        }
        return false;
    }

    public List<AppLink> getAllAppLinks(Context context) {
        try {
            List list = dataStore(context).load("KEY_AppLinkAll", ArrayList.class);
            if (list != null) {
                // The list is loaded as a raw ArrayList, so element types are not checked here.
                // Copying it gives the caller a mutable list, and an element that is not an
                // AppLink fails only where it is read.
                return new ArrayList<>(list);
            }
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[25]getAllAppLink:" + ex.getMessage(), ex);
        }

        return Collections.emptyList();
    }

    /**
     * Same single-key scheme as the full link list, under its own key, so the all, promoted and
     * similar lists are written and cleared independently.
     */
    private Boolean insertPromotedAppLinks(List<AppLink> promotedAppLinks, Context context) {
        try {
            if (promotedAppLinks != null && !promotedAppLinks.isEmpty()) {
                dataStore(context).put("KEY_AppLinkPromoted", promotedAppLinks);
                return true;
            }
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[30]insertPromotedAppLinks:" + e.getMessage(), e);
        }
        return false;
    }

    public void insertPromotedAppLinksAsync(Context context, List<AppLink> promotedAppLinks,
                                            TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertPromotedAppLinks(promotedAppLinks, context), callback);
    }

    public boolean truncatePromotedAppLinks(Context context) {
        try {
            dataStore(context).remove("KEY_AppLinkPromoted");
            return true;
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[32]truncatePromotedAppLink:" + e.getMessage(), e);
        }
        return false;
    }

    public List<AppLink> getPromotedAppLinks(Context context) {
        try {
            // Raw load and copy, as in getAllAppLinks; a missing key or a failure gives an
            // immutable empty list.
            List appLinks = dataStore(context).load("KEY_AppLinkPromoted", ArrayList.class);
            if (appLinks != null) {
                return new ArrayList<>(appLinks);
            }
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[31]getPromotedAppLink():" + e.getMessage(), e);
        }

        return Collections.emptyList();
    }

    /**
     * Replaces the whole similar-links list under its own key; null or empty input leaves the
     * stored list as it was.
     */
    private Boolean insertSimilarAppLinks(List<AppLink> similarAppLinks, Context context) {
        try {
            if (similarAppLinks != null && !similarAppLinks.isEmpty()) {
                dataStore(context).put("KEY_AppLinkSimilar", similarAppLinks);
                return true;
            }
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[27]insertSimilarAppLinks:" + e.getMessage(), e);
        }
        return false;
    }

    public void insertSimilarAppLinksAsync(Context context, List<AppLink> similarAppLinks,
                                           TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertSimilarAppLinks(similarAppLinks, context), callback);
    }

    public boolean truncateSimilarAppLink(Context context) {
        try {
            dataStore(context).remove("KEY_AppLinkSimilar");
            return true;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[29]truncateSimilarAppLink:" + ex.getMessage(), ex);
        }
        return false;
    }

    public List<AppLink> getSimilarAppLinks(Context context) {
        try {
            List list = dataStore(context).load("KEY_AppLinkSimilar", ArrayList.class);
            if (list != null) {
                return new ArrayList<>(list);
            }
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[28]getSimilarAppLink:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    /**
     * Social media links use the same whole-list key scheme as app links, not per-entity saves.
     */
    private Boolean insertSocialMediaLink(List<SocialMediaLink> smls, Context context) {
        try {
            if (smls != null && !smls.isEmpty()) {
                dataStore(context).put("KEY_SocialMediaLink", smls);
                return true;
            }
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[58]insertSocialMediaLink:" + e.getMessage(), e);
        }

        return false;
    }

    public void insertSocialMediaLinksAsync(Context context, List<SocialMediaLink> smls,
                                            TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertSocialMediaLink(smls, context), callback);
    }

    public List<SocialMediaLink> getSocialMediaLinks(Context context) {
        try {
            // Raw load and mutable copy, as for the app link lists.
            List smls = dataStore(context).load("KEY_SocialMediaLink", ArrayList.class);
            if (smls != null) {
                return new ArrayList<>(smls);
            }
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[59]getSocialMediaLink:" + e.getMessage(), e);
        }
        return Collections.emptyList();
    }

    /**
     * Media files go through the like-preserving insert; null or empty input returns false before
     * anything is queued.
     */
    private Boolean insertMediaFile(List<MediaFile> mediaFiles, Context context) {
        try {
            if (mediaFiles != null && !mediaFiles.isEmpty()) {
                insertItemsWithLike(context, MediaFile.class, mediaFiles);
                return true;
            }
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[67]insertMediaFile:" + ex.getMessage(), ex);
        }
        return false;
    }

    public void insertMediaFilesAsync(Context context, List<MediaFile> mediaFiles, TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertMediaFile(mediaFiles, context), callback);
    }

    public List<MediaFile> getMediaFilesBySectionId(Context context, String sectionUuid) {
        try {
            return getItemsBySectionId(context, MediaFile.class, sectionUuid);
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[69]getMediaFileBySectionId:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();

    }

    public List<MediaFile> getMediaFilesBySectionIdAndFilter(Context context, String sectionUuid, String filter) {
        try {
            return getItemsBySectionIdAndFilter(context, MediaFile.class, sectionUuid, filter);
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[70]getMediaFileBySectionIdAndFilter:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    public List<MediaFile> getMediaFilesLiked(Context context) {
        try {
            return getLikedItems(context, MediaFile.class);
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[71]getMediaFileLiked:" + ex.getMessage(), ex);
        }
        return Collections.emptyList();
    }

    /**
     * Writes one media file back with update; the handler that gets the result has an empty body.
     */
    private Boolean updateMediaFile(Context context, MediaFile mediaFile) {
        try {
            dataStore(context).update(mediaFile);

            return true;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "[68]updateMediaFile:" + mediaFile, ex);
        }
        return false;
    }

    private static void onMediaFileUpdated(Boolean result) {
    }

    public void updateMediaFileAsync(Context context, MediaFile mediaFile) {
        TaskRunner.instance().execute(() -> updateMediaFile(context, mediaFile), DataModule::onMediaFileUpdated);
    }

    /**
     * Chooses what getBgImagesFromSections reads: image files from image-gallery sections, or
     * quote texts from quote sections.
     */
    public enum CustomGreetingResourceSelectionType {
        BG_IMAGES_SELECTION,
        QUOTES_SELECTION;
    }

    /**
     * Groups image urls or quote texts by "logo::title" of their section.
     */
    public List<PERFilesEntity> getBgImagesFromSections(Context context, CustomGreetingResourceSelectionType type) {
        try {
            Map<String, List<String>> urlMap = new HashMap<>();
            if (type == CustomGreetingResourceSelectionType.BG_IMAGES_SELECTION) {
                List<MediaFile> mediaFiles = dataStore(context).getAll(MediaFile.class);
                // The map holds only image-gallery sections, so a lookup miss below also drops
                // files that belong to other section types.
                Map<String, Section> sectionMap = getSectionMapBySectionType(context, SectionType.IMAGEGALLERY.getId());
                List<SectionImage> sectionImages = new ArrayList<>();
                for (MediaFile mediaFile : mediaFiles) {
                    Section section = sectionMap.get(mediaFile.getSectionUuid());
                    String mediaFileUrl = mediaFile.getUrl().toUpperCase();
                    // A file is kept only if its section was found and its url ends, ignoring
                    // case, in one of four image extensions: "photo.Jpeg" uppercases to
                    // "PHOTO.JPEG" and is kept, while "clip.mp4" is dropped. The original url, not
                    // the uppercased one, is stored.
                    if (section != null && (mediaFileUrl.endsWith(".JPG") || mediaFileUrl.endsWith(".JPEG") || mediaFileUrl.endsWith(".PNG") || mediaFileUrl.endsWith(".WEBP"))) {
                        sectionImages.add(new SectionImage(section.getLogo(), section.getTitle(), mediaFile.getUrl()));
                    }
                }
                for (SectionImage sectionImage : sectionImages) {
                    // Sections with the same logo and title fall into one group even if their
                    // uuids differ: two gallery sections titled "Nature" with the same logo add
                    // their urls to one list.
                    String urlMapKey = sectionImage.logo + "::" + sectionImage.title;
                    List<String> imageUrlList;
                    if (urlMap.containsKey(urlMapKey)) {
                        imageUrlList = urlMap.get(urlMapKey);
                        imageUrlList.add(sectionImage.url);
                    } else {
                        imageUrlList = new ArrayList<>();
                        imageUrlList.add(sectionImage.url);
                    }
                    urlMap.put(urlMapKey, imageUrlList);
                }


            } else if (type == CustomGreetingResourceSelectionType.QUOTES_SELECTION) {
                List<Quote> quotes = dataStore(context).getAll(Quote.class);
                Map<String, Section> sectionMap = getSectionMapBySectionType(context, SectionType.QUOTE.getId());
                List<SectionQuote> sectionQuotes = new ArrayList<>();
                for (Quote quote : quotes) {
                    Section section = sectionMap.get(quote.getSectionUuid());
                    // Quotes need no extension check; only membership in a quote-type section
                    // decides.
                    if (section != null) {
                        sectionQuotes.add(new SectionQuote(section.getLogo(), section.getTitle(), quote.getContent()));
                    }
                }
                for (SectionQuote sectionQuote : sectionQuotes) {
                    // Groups quote texts under the same logo::title key, so quotes from sections
                    // with matching logo and title end up in one entity.
                    String urlMapKey = sectionQuote.logo + "::" + sectionQuote.title;
                    List<String> quoteContents;
                    if (urlMap.containsKey(urlMapKey)) {
                        quoteContents = urlMap.get(urlMapKey);
                        quoteContents.add(sectionQuote.content);
                    } else {
                        quoteContents = new ArrayList<>();
                        quoteContents.add(sectionQuote.content);
                    }
                    urlMap.put(urlMapKey, quoteContents);
                }
            }
            // HashMap iteration order is unspecified, so the order of the returned entities can
            // differ between runs.
            List<PERFilesEntity> result = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : urlMap.entrySet()) {
                PERFilesEntity perFilesEntity = new PERFilesEntity();
                // The -1 limit keeps a trailing empty field, so the key "logo.png::" from a
                // section with an empty title still splits into two parts. The logo goes into the
                // url field and the section title into the title field.
                String[] split = entry.getKey().split("::", -1);
                perFilesEntity.setUrl(split[0]);
                perFilesEntity.setTitle(split[1]);
                perFilesEntity.setFiles(entry.getValue());
                result.add(perFilesEntity);
            }
            return result;
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "getBgImagesFromSections:" + e.getMessage(), e);
        }
        return Collections.emptyList();

    }

    /**
     * Builds on getAllSections, so a store failure already yields an empty map. The TreeMap orders
     * entries by section uuid, and a repeated uuid keeps the last section seen.
     */
    public Map<String, Section> getSectionMapBySectionType(Context context, Long sectionType) {
        try {
            List<Section> sections = getAllSections(context);
            Map<String, Section> result = new TreeMap<>();
            for (Section section : sections) {
                if (section.getSectionType().equals(sectionType)) {
                    result.put(section.getUuid(), section);
                }
            }
            return result;
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[53]getSectionBySectionTypeAndLikesEnable:" + e.getMessage(), e);
        }
        return Collections.emptyMap();

    }

    /**
     * Keeps sections that match the type and pass the kernel's "LIKES" feature check, then sorts
     * them by their natural order.
     */
    public List<Section> getLikableSectionsBySectionType(Context context, Long sectionType) {
        try {
            List<Section> sections = getAllSections(context);
            List<Section> result = new ArrayList<>();
            for (Section section : sections) {
                if (section.getSectionType().equals(sectionType) && Kernel.instance().features().isEnabled(section, "LIKES")) {
                    result.add(section);
                }
            }
            Collections.sort(result);
            return result;
        } catch (Exception e) {
            Kernel.instance().logger().error(tag, "[52]getSectionBySectionTypeAndLikesEnable:" + e.getMessage(), e);
        }
        return Collections.emptyList();

    }


    /**
     * The cache is updated only after the put succeeds, so a failed write leaves getBranding
     * returning the previous value. The ServiceContext is passed where dataStore expects a
     * Context.
     */
    private Boolean insertBranding(ServiceContext serviceContext, BrandingEntity brandingEntity) {
        try {
            dataStore(serviceContext).put("KEY_BrandingEntity", brandingEntity);
            this.branding = brandingEntity;
            return true;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "insertBranding:", ex);
        }
        return false;
    }

    public void insertBrandingAsync(ServiceContext serviceContext, BrandingEntity brandingEntity,
                                    TaskRunner.Callback<Boolean> callback) {
        TaskRunner.instance().execute(() -> insertBranding(serviceContext, brandingEntity), callback);
    }

    /**
     * When nothing is stored, a default BrandingEntity is cached but not saved, and later calls
     * return that same object until insertBranding replaces it. Null is returned only when the
     * load throws.
     */
    public BrandingEntity getBranding(Context context) {
        try {
            if (branding == null) {
                branding = dataStore(context).load("KEY_BrandingEntity", BrandingEntity.class);
                if (branding == null) {
                    branding = new BrandingEntity();
                }
            }
            return branding;
        } catch (Exception ex) {
            Kernel.instance().logger().error(tag, "getBranding:", ex);
        }
        return null;
    }

    /**
     * Builds the store from the context of the first call; contexts passed on later calls are not
     * used, so every method shares that first store.
     */
    public DataStore dataStore(Context context) {
        if (this.store == null) {
            this.store = DataStore.of(context);
        }

        return store;
    }

    /**
     * Queues the real insert as its own TaskRunner task and returns at once, so callers such as
     * insertStory report true before anything is saved. The nested result reaches only
     * onItemsInserted, whose body is empty.
     */
    private <T extends DataEntity> void insertItemsWithLike(Context context, Class<T> requiredClass, List<T> items) {
        TaskRunner.instance().execute(() -> insertItemsWithLikeGeneric(items, context, requiredClass),
                DataModule::onItemsInserted);
    }

    private static void onItemsInserted(Boolean result) {
    }

    private <T extends DataEntity> Boolean insertItemsWithLikeGeneric(List<T> items, Context context, Class<T> clazz) {
        if (items != null && !items.isEmpty()) {
            // The old items are read before saveAll overwrites them, because their liked flags are
            // the only record of which items were liked.
            List<T> storedItems = dataStore(context).getAll(clazz);

            dataStore(context).saveAll(items);

            if (storedItems != null) { // database not empty, so need to update
                for (T storedItem : storedItems) {

                    if (storedItem.isLiked()) { // if item was liked, restore the like on the stored item
                        // For each item that was liked, the newly saved copy with the same uuid is
                        // fetched, marked liked and written back. Example: stored X (liked) and Y,
                        // new list X' and Z; after the save X' is marked liked, and nothing is
                        // done for Y or Z.
                        T savedItem = dataStore(context).get(clazz, storedItem.getUuid());
                        savedItem.setLiked(true);

                        dataStore(context).update(savedItem);
                    }
                }
            } else {
                dataStore(context).saveAll(items);
            }
            return true;
        } else {
            Kernel.instance().logger().warn(tag, "insertItemsWithLikeGeneric::items are null");
        }
        return false;
    }

    public <T extends DataEntity> List<T> getItemsBySectionId(Context context, Class<T> requiredClass, String sectionUuid) {

        // Has no try block: a null from the store gives an empty list, but a stored item with a
        // null section uuid throws to the caller, so each typed wrapper catches.
        List<T> items = this.dataStore(context).getAll(requiredClass);
        if (items != null) {
            List<T> result = new ArrayList<>();
            for (T item : items) {
                if (item.getSectionUuid().equals(sectionUuid)) {
                    result.add(item);
                }
            }
            return result;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Scans every item of the class regardless of section, and keeps store order.
     */
    public <T extends DataEntity> List<T> getLikedItems(Context context, Class<T> requiredClass) {

        List<T> items = this.dataStore(context).getAll(requiredClass);
        if (items != null) {
            List<T> result = new ArrayList<>();
            for (T item : items) {
                if (item.isLiked()) {
                    result.add(item);
                }
            }
            return result;
        } else {
            return Collections.emptyList();
        }
    }

    public <T extends DataEntity> List<T> getItemsBySectionIdAndFilter(Context context, Class<T> requiredClass, String sectionUuid, String filter) {

        List<T> items = this.dataStore(context).getAll(requiredClass);
        if (items != null) {
            List<T> result = new ArrayList<>();
            // Same normalisation as getSectionsByMenuIdAndFilter, applied to each item's search
            // text: filter "Hello, World" becomes "HELLOWORLD" and matches content "hello world!".
            // It runs only after the null check, so a null filter throws only when the store
            // returned a list.
            filter = filter.replaceAll("[^A-Za-z0-9]", "").toUpperCase();

            for (T item : items) {

                String contentForSearch = item.getContentForSearch().replaceAll("[^A-Za-z0-9]", "").toUpperCase();
                if (item.getSectionUuid().equals(sectionUuid) && contentForSearch.indexOf(filter) != -1) {
                    result.add(item);
                }
            }
            return result;
        } else {
            return Collections.emptyList();
        }
    }
}
