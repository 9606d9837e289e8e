/*
 * Robolectric tests of DataModule's storage and query methods, run against the module held by
 * Kernel.instance(). Each test inserts entities through the async insert methods and waits for
 * their Boolean callbacks with Async.await. Callback-less updates are flushed with Async.drain
 * before the synchronous getters are checked for ordering, section and filter matching, likes,
 * truncation and grouping. The helpers entity and section build the fixtures that all the queries
 * key on, and reopened() checks that writes reached storage.
 */
package com.evdenia.dodgewallpaper;

import static com.evdenia.dodgewallpaper.Async.await;
import static com.evdenia.dodgewallpaper.Async.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdenia.dtos.entity.App;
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
import com.evdenia.services.data.DataModule;
import com.evdenia.services.data.DataModule.CustomGreetingResourceSelectionType;
import com.google.android.tz.DataEntity;
import com.google.android.tz.Kernel;
import com.google.android.tz.ServiceContext;
import com.google.android.tz.TaskRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DataModuleTest {
    /**
     * The Robolectric application, passed to every DataModule call as its context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The module under test is the Kernel's own instance; reopened() builds a second one over the
     * same Kernel to read behind it.
     */
    private final DataModule data = Kernel.instance().data();

    /**
     * Sets the three fields that every query here keys on and returns the same object typed as its
     * own subclass, so callers can go on setting subtype fields without a cast.
     */
    private static <T extends DataEntity> T entity(T item, String uuid, String sectionUuid, String title) {
        item.setUuid(uuid);
        item.setSectionUuid(sectionUuid);
        item.setTitle(title);
        return item;
    }

    /**
     * Sections get a null sectionUuid and a logo made from the lowercased title, e.g. "Diwali"
     * gives "diwali.png", which greetingResourcesAreGroupedBySection later expects as the grouped
     * entity's url.
     */
    private static Section section(String uuid, String menuUuid, String title, long type, String... features) {
        Section section = entity(new Section(), uuid, null, title);
        section.setMenuUuid(menuUuid);
        section.setLogo(title.toLowerCase() + ".png");
        section.setSectionType(type);
        // With no varargs this is an empty list; sections that include "LIKES" are the ones the
        // likes queries return.
        section.setFeatures(Arrays.asList(features));
        return section;
    }

    private static List<String> titles(List<? extends DataEntity> items) {
        return items.stream().map(DataEntity::getTitle).collect(Collectors.toList());
    }

    /** A fresh module reads what the Kernel's module stored, not its cache. */
    private DataModule reopened() {
        return new DataModule(Kernel.instance());
    }

    @Test
    public void menusAreStoredSortedAndFiltered() {
        Menu zeta = entity(new Menu(), "m1", null, "Zeta");
        Menu love = entity(new Menu(), "m2", null, "Alpha Love");
        Menu lovely = entity(new Menu(), "m3", null, "Lovely Quotes");
        // A non-empty insert reports true through the callback, while inserting an empty list
        // reports false.
        assertTrue(await(cb -> data.insertMenusAsync(context, Arrays.asList(zeta, love, lovely), cb)));
        assertFalse(await(cb -> data.insertMenusAsync(context, Collections.emptyList(), cb)));

        // Menus come back sorted by title whatever the insert order: Zeta was inserted first but
        // is listed last.
        assertEquals(Arrays.asList("Alpha Love", "Lovely Quotes", "Zeta"), titles(data.getAllMenus(context)));
        // The filter ignores case and matches anywhere in the title, so "LOVE" finds "Alpha Love"
        // and "Lovely Quotes" but not "Zeta".
        assertEquals(Arrays.asList("Alpha Love", "Lovely Quotes"), titles(data.getMenusByFilter(context, "LOVE")));
        data.setCurrentMenuAsync(context, lovely);
        // setCurrentMenuAsync takes no callback, so drain() is what waits for its queued task
        // before the read.
        drain();
        // Reading through a fresh module proves that the current menu was persisted, not only held
        // in the Kernel module's memory.
        assertEquals("m3", reopened().getCurrentMenu(context).getUuid());
    }

    @Test
    public void appIsStored() {
        App app = new App();
        app.setFeatures(Arrays.asList("KIDS"));
        assertTrue(await(cb -> data.insertAppAsync(context, app, cb)));
        // The features list survives the round trip through storage.
        assertEquals(Arrays.asList("KIDS"), reopened().getApp(context).getFeatures());
    }

    @Test
    public void sectionsAreFoundByMenuTypeFilterAndLikes() {
        List<Section> sections = Arrays.asList(
                section("s1", "m1", "Eid-ul Fitr", 1, "LIKES"),
                section("s2", "m1", "Diwali", 2),
                section("s3", "m2", "Christmas", 1, "LIKES"));
        assertTrue(await(cb -> data.insertSectionsAsync(context, sections, cb)));

        // getAllSections keeps insertion order, unlike getAllMenus, which sorts by title.
        assertEquals(Arrays.asList("Eid-ul Fitr", "Diwali", "Christmas"), titles(data.getAllSections(context)));
        assertEquals("Diwali", data.getCurrentSection(context, "s2").getTitle());
        // Within one menu, sections are sorted by title: Diwali comes before Eid-ul Fitr although
        // it was inserted after it, and Christmas in m2 is left out.
        assertEquals(Arrays.asList("Diwali", "Eid-ul Fitr"), titles(data.getSectionsByMenuId(context, "m1")));
        // Matching is loose: case, the hyphen in "Eid-ul" and the trailing "!" don't prevent
        // "EIDUL fitr!" from matching, while Diwali in the same menu is excluded.
        assertEquals(Arrays.asList("Eid-ul Fitr"), titles(data.getSectionsByMenuIdAndFilter(context, "m1", "EIDUL fitr!")));
        // Only sections whose features include "LIKES" are returned, across all menus and sorted
        // by title.
        assertEquals(Arrays.asList("Christmas", "Eid-ul Fitr"), titles(data.getSectionsByLikesEnable(context)));
        // Keys come out in insertion order, s1 then s3, so the key-set order can be asserted; s2
        // has type 2 and is absent.
        assertEquals(Arrays.asList("s1", "s3"), new ArrayList<>(data.getSectionMapBySectionType(context, 1L).keySet()));
        assertEquals(Arrays.asList("Christmas", "Eid-ul Fitr"), titles(data.getLikableSectionsBySectionType(context, 1L)));
        // Diwali is the only type-2 section and has no "LIKES" feature, so nothing is returned.
        assertTrue(data.getLikableSectionsBySectionType(context, 2L).isEmpty());
    }

    /**
     * Inserts two items of a kind, finds them by section and filter, likes one, inserts fresh
     * copies of both and checks that the like survived.
     */
    private <T extends DataEntity> void checkItems(Supplier<T> make,
                                                   BiConsumer<List<T>, TaskRunner.Callback<Boolean>> insert,
                                                   Function<String, List<T>> bySection,
                                                   BiFunction<String, String, List<T>> byFilter,
                                                   Supplier<List<T>> liked, Consumer<T> update) {
        // Builds new objects on every call, so the second insert carries copies whose liked flag
        // is unset. i1 and i2 belong to s1, and i3 belongs to s2.
        Supplier<List<T>> fresh = () -> {
            List<T> items = Arrays.asList(entity(make.get(), "i1", "s1", "Good Morning wishes"),
                    entity(make.get(), "i2", "s1", "Good night"), entity(make.get(), "i3", "s2", "Good Morning too"));
            for (T item : items) {
                // Quote items also get content, here equal to their title.
                if (item instanceof Quote) {
                    ((Quote) item).setContent(item.getTitle());
                }
            }
            return items;
        };
        assertTrue(await(cb -> insert.accept(fresh.get(), cb)));
        // drain lets any tasks the insert queued after reporting finish before the reads.
        drain();
        // i3 is in s2, so only the two s1 items come back.
        assertEquals(Arrays.asList("i1", "i2"), uuids(bySection.apply("s1")));
        // "good-morning!" matches "Good Morning wishes" despite the hyphen and "!". i3's title
        // also matches, but it is excluded by section.
        assertEquals(Arrays.asList("i1"), uuids(byFilter.apply("s1", "good-morning!")));

        T first = bySection.apply("s1").get(0);
        first.setLiked(true);
        // The update methods take no callback, which is why drain() follows.
        update.accept(first);
        drain();
        // Re-inserting unliked copies with the same uuids must not clear the stored like: the
        // liked query still returns only i1 afterwards.
        assertTrue(await(cb -> insert.accept(fresh.get(), cb)));
        drain();
        assertEquals(Arrays.asList("i1"), uuids(liked.get()));
    }

    private static List<String> uuids(List<? extends DataEntity> items) {
        return items.stream().map(DataEntity::getUuid).collect(Collectors.toList());
    }

    @Test
    public void contentItemsKeepTheirLikesAcrossInserts() {
        // Each content type runs the same check with its own insert, query, filter, liked and
        // update methods. All types reuse uuids i1 to i3 and the same titles.
        checkItems(Contact::new, (l, cb) -> data.insertContactsAsync(context, l, cb),
                s -> data.getContactsBySectionId(context, s), (s, f) -> data.getContactsBySectionIdAndFilter(context, s, f),
                () -> data.getContactsLiked(context), c -> data.updateContactAsync(context, c));
        checkItems(WebUrl::new, (l, cb) -> data.insertWebUrlsAsync(context, l, cb),
                s -> data.getWebUrlsBySectionId(context, s), (s, f) -> data.getWebUrlsBySectionIdAndFilter(context, s, f),
                () -> data.getWebUrlLiked(context), w -> data.updateWebUrlAsync(context, w));
        checkItems(Story::new, (l, cb) -> data.insertStoriesAsync(context, l, cb),
                s -> data.getStoriesBySectionId(context, s), (s, f) -> data.getStoryBySectionIdAndFilter(context, s, f),
                () -> data.getStoryLiked(context), s -> data.updateStoryAsync(context, s));
        checkItems(HtmlTemplatePage::new, (l, cb) -> data.insertHtmlTemplatePagesAsync(context, l, cb),
                s -> data.getHtmlTemplatePagesBySectionId(context, s),
                (s, f) -> data.getHtmlTemplatePagesBySectionIdAndFilter(context, s, f),
                () -> data.getHtmlTemplatePagesLiked(context), h -> data.updateHtmlTemplatePageAsync(context, h));
        checkItems(Quote::new, (l, cb) -> data.insertQuotesAsync(context, l, cb),
                s -> data.getQuotesBySectionId(context, s), (s, f) -> data.getQuotesBySectionIdAndFilter(context, s, f),
                () -> data.getQuotesLiked(context), q -> data.updateQuoteAsync(context, q));
        checkItems(MediaFile::new, (l, cb) -> data.insertMediaFilesAsync(context, l, cb),
                s -> data.getMediaFilesBySectionId(context, s), (s, f) -> data.getMediaFilesBySectionIdAndFilter(context, s, f),
                () -> data.getMediaFilesLiked(context), m -> data.updateMediaFileAsync(context, m));
        // A single story is found by uuid alone, without a section.
        assertEquals("Good night", data.getStoryById(context, "i2").getTitle());
    }

    @Test
    public void staticDataIsSavedFoundAndDeleted() {
        StaticData liked = entity(new StaticData(), "d1", null, "Liked");
        liked.setLiked(true);
        // saveStaticData is synchronous and returns whether the save succeeded.
        assertTrue(data.saveStaticData(context, liked));
        assertTrue(data.saveStaticData(context, entity(new StaticData(), "d2", null, "Plain")));

        assertEquals("Plain", data.getStaticDataById(context, "d2").getTitle());
        // Only d1 was marked liked, so it is the only one returned.
        assertEquals(Arrays.asList("d1"), uuids(data.getStaticDataLiked(context)));
        // Deleting by uuid removes the item from both lookups: the id lookup then gives null and
        // the liked list is empty.
        assertTrue(data.deleteStaticDataById(context, "d1"));
        assertNull(data.getStaticDataById(context, "d1"));
        assertTrue(data.getStaticDataLiked(context).isEmpty());
    }

    @Test
    public void appTimestampFlagsAreUpdatedInPlaceOrAppended() {
        // With nothing stored yet, getAppTimestamp returns a default object with this fixed app
        // uuid rather than null.
        assertEquals("00000000-0000-0000-0000-000000000000", data.getAppTimestamp(context).getAppUuid());
        AppTimestamp stored = new AppTimestamp();
        stored.setAppUuid("a1");
        assertTrue(await(cb -> data.insertAppTimestampAsync(context, stored, cb)));

        // Scheduled together: each change must keep the ones before it.
        data.updateTimestampStatusOfAppAsync(context, true);
        data.updateTimestampStatusOfMenuAsync(context, true);
        data.updateTimestampStatusOfSectionAsync(context, true);
        data.setAppContentsTimestampFlagStatusAsync(context, "s1", true);
        data.setAppContentsTimestampFlagStatusAsync(context, "s2", true);
        // s1 is set true and then false. Its flag is updated in place rather than appended again,
        // so two flags remain, in first-seen order: s1 (false) then s2 (true).
        data.setAppContentsTimestampFlagStatusAsync(context, "s1", false);
        // None of the six calls above takes a callback, so drain() is the only wait before
        // reading.
        drain();

        AppTimestamp timestamp = data.getAppTimestamp(context);
        assertEquals("a1", timestamp.getAppUuid());
        assertTrue(timestamp.isAppUpdateAvailable() && timestamp.isMenuUpdateAvailable() && timestamp.isSectionUpdateAvailable());
        assertEquals(2, timestamp.getContentsUpdateFlags().size());
        assertEquals("s1", timestamp.getContentsUpdateFlags().get(0).getSectionUuid());
        assertFalse(timestamp.getContentsUpdateFlags().get(0).isUpdateAvailable());
        assertTrue(timestamp.getContentsUpdateFlags().get(1).isUpdateAvailable());

        // clearAppTimestamp is synchronous and brings back the default, including an empty list of
        // content flags.
        data.clearAppTimestamp(context);
        assertEquals("00000000-0000-0000-0000-000000000000", data.getAppTimestamp(context).getAppUuid());
        assertTrue(data.getAppTimestamp(context).getContentsUpdateFlags().isEmpty());
    }

    @Test
    public void perFilesAndSetsAreFoundByTitleAndType() {
        List<PERFilesEntity> files = new ArrayList<>();
        // Rows are uuid, title and type. File types are stored as strings, yet the lookup below
        // matches them against the long 3L.
        for (String[] row : new String[][]{{"f1", "A", "3"}, {"f2", "B", "3"}, {"f3", "A", "4"}}) {
            PERFilesEntity file = entity(new PERFilesEntity(), row[0], null, row[1]);
            file.setType(row[2]);
            files.add(file);
        }
        List<PERSetEntity> sets = new ArrayList<>();
        // Set types are stored as Long, parsed from the same string rows.
        for (String[] row : new String[][]{{"p1", "A", "3"}, {"p2", "B", "3"}}) {
            PERSetEntity set = entity(new PERSetEntity(), row[0], null, row[1]);
            set.setType(Long.valueOf(row[2]));
            sets.add(set);
        }
        assertTrue(await(cb -> data.insertPERFilesEntitiesAsync(context, files, cb)));
        assertTrue(await(cb -> data.insertPERSetEntitiesAsync(context, sets, cb)));

        // Title and type must both match: f3 has title A but type 4, and f2 has type 3 but title
        // B.
        assertEquals(Arrays.asList("f1"), uuids(data.getPERFilesEntities("A", 3L, context)));
        // A null title drops the title condition, leaving only the type match.
        assertEquals(Arrays.asList("f1", "f2"), uuids(data.getPERFilesEntities(null, 3L, context)));
        assertEquals(Arrays.asList("p1"), uuids(data.getPERSetEntities("A", 3L, context)));
        assertEquals(Arrays.asList("p1", "p2"), uuids(data.getPERSetEntities(null, 3L, context)));
        assertTrue(data.getPERSetEntities(null, 4L, context).isEmpty());

        // The truncate methods are synchronous and report true; the lookups afterwards show both
        // tables empty.
        assertTrue(data.truncatePERFilesEntities(context));
        assertTrue(data.truncatePERSetEntities(context));
        assertTrue(data.getPERFilesEntities(null, 3L, context).isEmpty());
        assertTrue(data.getPERSetEntities(null, 3L, context).isEmpty());
    }

    @Test
    public void appAndSocialLinksAreStoredAndTruncated() {
        // Two default AppLinks with no fields set; only counts and runtime classes are checked.
        List<AppLink> links = Arrays.asList(new AppLink(), new AppLink());
        assertTrue(await(cb -> data.insertAllAppLinksAsync(context, links, cb)));
        assertTrue(await(cb -> data.insertPromotedAppLinksAsync(context, links.subList(0, 1), cb)));
        assertTrue(await(cb -> data.insertSimilarAppLinksAsync(context, links, cb)));
        assertTrue(await(cb -> data.insertSocialMediaLinksAsync(context, Arrays.asList(new SocialMediaLink()), cb)));
        // As with menus, an empty list reports false.
        assertFalse(await(cb -> data.insertAllAppLinksAsync(context, Collections.emptyList(), cb)));

        assertEquals(2, data.getAllAppLinks(context).size());
        // Checked at run time because a generic list read back from storage could hold objects of
        // another class despite its declared element type.
        assertTrue(data.getAllAppLinks(context).get(0) instanceof AppLink);
        assertEquals(1, data.getPromotedAppLinks(context).size());
        assertEquals(2, data.getSimilarAppLinks(context).size());
        assertTrue(data.getSocialMediaLinks(context).get(0) instanceof SocialMediaLink);

        assertTrue(data.truncateAllAppLinks(context));
        assertTrue(data.truncatePromotedAppLinks(context));
        assertTrue(data.truncateSimilarAppLink(context));
        assertTrue(data.getAllAppLinks(context).isEmpty());
        assertTrue(data.getPromotedAppLinks(context).isEmpty());
        assertTrue(data.getSimilarAppLinks(context).isEmpty());
    }

    @Test
    public void brandingIsStored() {
        // Branding is the one insert that takes a ServiceContext wrapping the Android context.
        assertTrue(await(cb -> data.insertBrandingAsync(new ServiceContext(context), new BrandingEntity(), cb)));
        // Reading the raw data store under "KEY_BrandingEntity" through a fresh module shows that
        // the branding was persisted under that key.
        assertNotNull(reopened().dataStore(context).load("KEY_BrandingEntity", BrandingEntity.class));
        assertNotNull(data.getBranding(context));
    }

    @Test
    public void greetingResourcesAreGroupedBySection() {
        // g1 and g2 are type-1 sections and q1 is the type-2 section; their logos become
        // diwali.png, holi.png and love.png.
        List<Section> sections = Arrays.asList(section("g1", "m", "Diwali", 1), section("g2", "m", "Holi", 1),
                section("q1", "m", "Love", 2));
        assertTrue(await(cb -> data.insertSectionsAsync(context, sections, cb)));
        List<MediaFile> files = new ArrayList<>();
        // Each row is a file name, used as uuid, title and url, followed by its section uuid.
        for (String[] row : new String[][]{{"x.JPG", "g1"}, {"y.webp", "g1"}, {"z.gif", "g1"}, {"w.png", "q1"}, {"v.png", "g2"}}) {
            MediaFile file = entity(new MediaFile(), row[0], row[1], row[0]);
            file.setUrl(row[0]);
            files.add(file);
        }
        List<Quote> quotes = new ArrayList<>();
        // Each quote uses one string as uuid, title and content, followed by its section uuid.
        for (String[] row : new String[][]{{"c1", "q1"}, {"c2", "q1"}, {"c3", "g1"}}) {
            Quote quote = entity(new Quote(), row[0], row[1], row[0]);
            quote.setContent(row[0]);
            quotes.add(quote);
        }
        assertTrue(await(cb -> data.insertMediaFilesAsync(context, files, cb)));
        assertTrue(await(cb -> data.insertQuotesAsync(context, quotes, cb)));
        drain();

        // Image grouping gives one entity per type-1 section, titled with the section title and
        // with the section logo as url. Love is left out even though w.png belongs to it.
        Map<String, PERFilesEntity> images = byTitle(data.getBgImagesFromSections(context, CustomGreetingResourceSelectionType.BG_IMAGES_SELECTION));
        assertEquals(2, images.size());
        assertEquals("diwali.png", images.get("Diwali").getUrl());
        // Files are listed by url in insertion order. x.JPG and y.webp are kept while z.gif is
        // dropped, so the extension check ignores case and excludes gif.
        assertEquals(Arrays.asList("x.JPG", "y.webp"), images.get("Diwali").getFiles());
        assertEquals(Arrays.asList("v.png"), images.get("Holi").getFiles());
        // Quote grouping keeps only the type-2 section Love, listing its quote contents. c3
        // belongs to g1 and is not included.
        Map<String, PERFilesEntity> texts = byTitle(data.getBgImagesFromSections(context, CustomGreetingResourceSelectionType.QUOTES_SELECTION));
        assertEquals(1, texts.size());
        assertEquals(Arrays.asList("c1", "c2"), texts.get("Love").getFiles());
    }

    private static Map<String, PERFilesEntity> byTitle(List<PERFilesEntity> entities) {
        // toMap throws on duplicate titles, so two entities sharing a title would fail the test
        // here.
        return entities.stream().collect(Collectors.toMap(DataEntity::getTitle, e -> e));
    }
}
