/*
 * Feeds MediaFilesProvider hand-built MatrixCursors in the ImagesQuery projection and checks the
 * day headers, positions and timestamps it builds from them. Each test installs the host, makes an
 * empty anonymous subclass, initialises it, hands it a cursor and idles until the provider reports
 * files. The assertions depend on that wait. The first test also reads the photo and video
 * singletons to see which share of the same rows each one gets.
 */
package com.brinodex.shoot.app.provider;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.brinodex.shoot.app.models.MediaFileHeaderItem;
import com.brinodex.shoot.app.models.MediaFileItem;
import com.brinodex.shoot.host.ShootHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MediaFilesProviderTest {

    private static final int IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

    @Test
    public void itemsAreGroupedByCalendarDayNewestFirstAndSharedWithThePhotoAndVideoTabs() {
        ShootHost.install();
        final MediaFilesProvider provider = new MediaFilesProvider() {
        };
        provider.init(ShootHost.app(), false);
        MatrixCursor cursor = new MatrixCursor(MediaFilesProvider.ImagesQuery.PROJECTION);
        // Rows follow the projection's column order. /a.jpg at 23:59 and /b.mp4 at 00:30 are 31
        // minutes apart but fall on different calendar days, so they belong under different
        // headers.
        cursor.addRow(new Object[] {1, "/a.jpg", time(2, 23, 59), IMAGE, 10});
        cursor.addRow(new Object[] {2, "/b.mp4", time(3, 0, 30), VIDEO, 20});
        cursor.addRow(new Object[] {3, "/c.jpg", time(3, 23, 0), IMAGE, 30});
        cursor.addRow(new Object[] {4, "/d.jpg", time(1, 12, 0), IMAGE, 40});
        provider.setCursor(cursor);
        // The test waits up to 5000 ms for all four rows before reading anything.
        ShootHost.idleUntil(5000, () -> provider.getAllFilesCount() == 4);

        List<MediaFileHeaderItem> days = provider.getHeaderList();
        // Three days: day 3 holds c and b, day 2 holds a, day 1 holds d.
        assertEquals(3, days.size());
        // The newest day comes first, and its header time equals the time of its newest item, c at
        // 23:00.
        assertEquals(time(3, 23, 0), days.get(0).getTime());
        assertEquals("/c.jpg", days.get(0).getImagesList().get(0).getImageName());
        assertEquals("/b.mp4", days.get(0).getImagesList().get(1).getImageName());
        // Position is the index in the whole newest-first list: c 0, b 1, a 2, d 3.
        assertEquals(1, days.get(0).getImagesList().get(1).getPosition());
        assertEquals("/d.jpg", days.get(2).getImagesList().get(0).getImageName());
        assertEquals(3, days.get(2).getImagesList().get(0).getPosition());

        // The photo tab gets the three images, one per day. The video tab gets only b, which keeps
        // its overall position 1.
        List<MediaFileHeaderItem> photoDays = PhotoFilesProvider.getInstance().getHeaderList();
        assertEquals(3, photoDays.size());
        assertEquals(1, photoDays.get(0).getImagesList().size());
        List<MediaFileHeaderItem> videoDays = VideoFilesProvider.getInstance().getHeaderList();
        assertEquals(1, videoDays.size());
        assertEquals(1, videoDays.get(0).getImagesList().get(0).getPosition());
    }

    @Test
    public void aVideoDateMarkedUtcIsReadAsUtcAndItemsOfTheSameTimeStayApart() {
        ShootHost.install();
        TimeZone zone = TimeZone.getDefault();
        // Under GMT+5, reading the UTC-marked video date as local time would shift it by five
        // hours. The finally block restores the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            final MediaFilesProvider provider = new MediaFilesProvider() {
            };
            provider.init(ShootHost.app(), false);
            ShadowMediaMetadataRetriever.addMetadata("/v.mp4", MediaMetadataRetriever.METADATA_KEY_DATE, "20240604T120000.000Z");
            MatrixCursor cursor = new MatrixCursor(MediaFilesProvider.ImagesQuery.PROJECTION);
            // The cursor gives the video time 0, so its timestamp can only come from the metadata
            // date registered for /v.mp4 above.
            cursor.addRow(new Object[] {1, "/v.mp4", 0L, VIDEO, 10});
            cursor.addRow(new Object[] {2, "/p.jpg", 1717502400000L, IMAGE, 20});
            provider.setCursor(cursor);
            ShootHost.idleUntil(5000, () -> provider.getAllFilesCount() > 0);

            List<MediaFileItem> items = provider.getAllItemsList();
            assertEquals(2, items.size());
            // The video's UTC date and the photo's cursor time are the same instant.
            assertEquals(1717502400000L, items.get(0).getTimestamp());
            assertEquals(1717502400000L, items.get(1).getTimestamp());
            // For two items with equal timestamps, swapping the operands of compareTo must flip
            // the sign of the result.
            assertEquals(-Integer.signum(items.get(0).compareTo(items.get(1))), Integer.signum(items.get(1).compareTo(items.get(0))));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * GregorianCalendar months start at 0, so 5 is June. The time is built in the current default
     * zone.
     */
    private static long time(int dayOfJune, int hour, int minute) {
        return new GregorianCalendar(2024, 5, dayOfJune, hour, minute).getTimeInMillis();
    }
}
