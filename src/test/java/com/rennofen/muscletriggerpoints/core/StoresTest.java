/*
 * Exercises the muscle, zone, video and map stores under Robolectric, partly on the app's real
 * assets and partly on small inline XML documents fed through an overridden provider. Each test
 * builds its own store, since the stores read their whole input in the constructor. The setup
 * method runs before every test and gives each one a provider that points at the application's
 * asset manager and at a "saved" folder under its files directory.
 */
package com.rennofen.muscletriggerpoints.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The stores as the app uses them, on its own assets, and the parsing rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    DataStreamProvider assets;

    @Before
    public void assets() {
        Context app = RuntimeEnvironment.getApplication();
        assets = new DataStreamProvider();
        // The fields are set directly, so the stores below read the same assets the app ships
        // with.
        assets.mAssetManager = app.getAssets();
        assets.path = app.getFilesDir() + "/saved";
    }

    /** A provider whose one asset is the given XML text. */
    static DataStreamProvider xml(String text) {
        // Every call returns a fresh stream of the same text whatever name is asked for, which is
        // why the inline tests pass "any" as the file name.
        return new DataStreamProvider() {
            @Override
            public InputStream GetDataStreamAsset(String filename) {
                return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    static Set<String> ids(Iterable<?> items) {
        // A TreeSet makes the comparison ignore order and duplicates; an item that is neither
        // MuscleData nor ZoneData is cast to MuscleVideoData and would throw if it were anything
        // else.
        Set<String> ids = new TreeSet<>();
        for (Object item : items)
            ids.add(item instanceof MuscleData ? ((MuscleData) item).getId()
                    : item instanceof ZoneData ? ((ZoneData) item).getId() : ((MuscleVideoData) item).getId());
        return ids;
    }

    @Test
    public void musclesLoadByLanguageAndSearchCaseSensitively() {
        // Names come from the "es" entries, so the English id "Pectoralis Major" maps to the
        // Spanish name checked below.
        MuscleDataStore muscles = new MuscleDataStore("data/Muscles.xml", assets, "es");
        assertEquals(8, muscles.getCount());
        MuscleData pectoralis = muscles.GetDetail("Pectoralis Major");
        assertEquals("Pectoral mayor", pectoralis.getName());
        assertEquals(2, pectoralis.getImage().size());
        assertEquals("pectoralis_major.mp3", pectoralis.getAudio());
        assertNull(muscles.getById("Deltoid"));
        assertEquals(Set.of("Rectus Abdominis", "Rectus Femoris"), ids(muscles.search("Rectus")));
        // Search is case-sensitive, so the lowercase form finds nothing, while an empty query
        // returns all 8 muscles.
        assertEquals(Set.of(), ids(muscles.search("rectus abdominis")));
        assertEquals(8, muscles.search("").size());
        // The first 12 characters of the action text match only this muscle, showing that search
        // also looks at the action field.
        assertEquals(Set.of("Pectoralis Major"), ids(muscles.search(pectoralis.getAction().substring(0, 12))));
    }

    @Test
    public void zonesAndVideosLoadAndSearchIdAndName() {
        ZoneDataStore zones = new ZoneDataStore("data/Zones.xml", assets, "ja");
        assertEquals(6, zones.getCount());
        assertEquals(List.of("Trapezius", "Latissimus Dorsi"), zones.GetDetail("Upper Back").getMuscle());
        assertEquals(Set.of("Upper Back", "Upper Body"), ids(zones.search("Upper")));
        // Searching by the zone's Japanese name finds it, so zone search covers names as well as
        // ids such as "Upper".
        assertEquals(Set.of("Abdomen"), ids(zones.search(zones.getById("Abdomen").getName())));

        MuscleVideoDataStore videos = new MuscleVideoDataStore("data/VideoMuscles.xml", assets, "fr");
        assertEquals(3, videos.getCount());
        assertEquals("trapezius.mp4", videos.getById("Trapezius").getVideo());
        assertEquals(Set.of("Trapezius"), ids(videos.search("Trap")));
        assertEquals(Set.of(), ids(videos.search("trap")));
        // A null query behaves like the empty one and returns all 3 videos.
        assertEquals(3, videos.search(null).size());
    }

    @Test
    public void firstTextInTheLanguageEndsAGroupAndMediaAreReadWhateverTheLanguage() {
        MuscleDataStore muscles = new MuscleDataStore("any", xml("<Muscles><Muscle Id='m' IsFront='true'>"
                + "<Names><Name lang='de'>Eins</Name><Name lang='en'>One</Name><Name lang='en'>Two</Name></Names>"
                + "<Media><Image lang='fr'>a.png</Image><Image>b.png</Image><Audio>x.mp3</Audio><Audio lang='en'>y.mp3</Audio></Media>"
                + "</Muscle></Muscles>"), "en");
        // The first English name wins ("One", not "Two"), a missing Action reads as "", both
        // images are kept whatever their lang, and the later audio replaces the earlier one.
        MuscleData m = muscles.getById("m");
        assertEquals("One", m.getName());
        assertEquals("", m.getAction());
        assertEquals(List.of("a.png", "b.png"), m.getImage());
        assertEquals("y.mp3", m.getAudio());

        ZoneDataStore zones = new ZoneDataStore("any", xml("<Zones><Zone Id='z' IsFront='false'>"
                + "<G><Muscle>m1</Muscle><Name lang='en'>Back</Name><Muscle>m2</Muscle></G><G><Muscle>m3</Muscle></G>"
                + "</Zone></Zones>"), "en");
        assertEquals("Back", zones.getById("z").getName());
        // m2, after the matching Name in the same group, is not collected, but m3 in the next
        // group is.
        assertEquals(List.of("m1", "m3"), zones.getById("z").getMuscle());
    }

    @Test
    public void missingOrBrokenAssetsLeaveTheStoresEmpty() {
        assertEquals(0, new MuscleDataStore("data/none.xml", assets, "en").getCount());
        // Truncated XML leaves the store empty instead of throwing.
        assertEquals(0, new ZoneDataStore("any", xml("<Zones><Zone"), "en").getCount());
        assertEquals(0, new MuscleVideoDataStore("data/none.xml", assets, "en").getCount());
        assertNull(assets.GetDataStreamAsset("data/none.xml"));
        // A missing asset yields a null stream and an empty string rather than an exception.
        assertEquals("", assets.ReadTextFileAsset("data/none.xml"));
        assertTrue(assets.ReadTextFileAsset("data/MapInfo.xml").contains("<MapInfos>"));
    }

    @Test
    public void mapRegionsAreGrownHalfAUnitWithInclusiveEdges() throws Exception {
        MapInfoDataStore map = new MapInfoDataStore(assets.GetDataStreamAsset("data/MapInfo.xml"));
        List<String> ids = map.getAllId();
        assertEquals(14, ids.size());
        assertEquals("Pectoralis Major", ids.get(0));
        assertEquals("Calf", ids.get(13));
        // Biceps Brachii, front muscle: X 26, Y 24, Width 7, Height 14.
        assertEquals("Biceps Brachii", map.GetMapInfoByHitTest(25.5, 23.5, "Muscle", "true").Id);
        // The box is widened by 0.5 on every side and its edges count as inside: X spans 25.5 to
        // 33.5 (26 + 7 + 0.5) and Y spans 23.5 to 38.5 (24 + 14 + 0.5). So 25.4 misses.
        assertEquals("Biceps Brachii", map.GetMapInfoByHitTest(33.5, 38.5, "Muscle", "true").Id);
        assertNull(map.GetMapInfoByHitTest(25.4, 30, "Muscle", "true"));
        // The same point misses on the back and hits a zone once the category changes, so side and
        // category both filter the hit test.
        assertNull(map.GetMapInfoByHitTest(29, 30, "Muscle", "false"));
        assertEquals("Upper Body", map.GetMapInfoByHitTest(29, 30, "Zone", "true").Id);

        MapInfoDataStore broken = new MapInfoDataStore(new ByteArrayInputStream(
                "<M><MapInfo Id='a' IsFront='true' Category='Zone' X='1' Y='1' Width='1' Height='1'/><MapInfo Id='b'/></M>".getBytes()));
        // An entry lacking its attributes is skipped, while the valid entry before it is kept.
        assertEquals(new ArrayList<>(List.of("a")), broken.getAllId());
    }

    @Test
    public void textFilesAreWrittenIntoANewFolderAndReadWithoutLineBreaks() {
        // A file that has not been written yet reads as "".
        assertEquals("", assets.ReadTextFile("language.txt"));
        assets.WriteTextFile("language.txt", "de\nfr");
        // The newline is dropped on reading, and the next write replaces the content rather than
        // appending.
        assertEquals("defr", assets.ReadTextFile("language.txt"));
        assets.WriteTextFile("language.txt", "ja");
        assertEquals("ja", assets.ReadTextFile("language.txt"));
    }
}
