/*
 * Robolectric test that walks from the blog list into one post and on to its gallery, against
 * posts created through TestServer. Existing posts are purged first, so the list holds exactly the
 * two created here. It then checks their order, the row texts, the details page, which image slots
 * are visible and the gallery intent. It ends by destroying a details screen before its data
 * arrives and waiting for the progress dialog to be cleared.
 */
package com.tordarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlogsActivityTest {
    /**
     * Reads a TextView's text under the given root, used both for list rows and for whole windows.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void postsNewestFirstAndAPostOpensWithItsImages() throws Exception {
        TestServer.signUp("Blog Reader");
        TestServer.settings();
        // Leaves only the two posts created below, so adapter positions 0 and 1 are known.
        TestServer.purge(Constants.BLOG_POSTS_CLASS);
        String category = TestServer.pointer(Constants.CATEGORIES_CLASS, TestServer.category("Recipes"));
        TestServer.create(Constants.BLOG_POSTS_CLASS, "{\"Title\":\"Older post\",\"Description\":\"<p>Old</p>\",\"Category\":"
                + category + ",\"Image1\":" + TestServer.file() + "}");
        String newest = TestServer.create(Constants.BLOG_POSTS_CLASS, "{\"Title\":\"Jam at home\",\"Description\":\"<p>Boil the <b>fruit</b></p>\","
                + "\"Category\":" + category + ",\"Image1\":" + TestServer.file() + ",\"Image2\":" + TestServer.file() + "}");

        BlogsActivity blogs = Robolectric.buildActivity(BlogsActivity.class).setup().get();
        assertEquals("Our blog", text(blogs.getWindow().getDecorView(), R.id.tvHeading));
        RecyclerView posts = blogs.findViewById(R.id.rvBlogs);
        // Waiting for position 1 makes sure both rows are bound before position 0 is read.
        TestServer.waitFor(() -> posts.findViewHolderForAdapterPosition(1) != null);
        View first = posts.findViewHolderForAdapterPosition(0).itemView;
        // The post created last is expected at the top.
        assertEquals("Jam at home", text(first, R.id.tvBlogTitle));
        assertEquals("Recipes", text(first, R.id.tvCategory));
        assertTrue(text(first, R.id.tvDetails).startsWith("by Admin on "));
        first.findViewById(R.id.mainLayout).performClick();
        Intent opened = shadowOf(blogs).getNextStartedActivity();
        // The post's id travels under the PRODUCT_ID extra, the same key the product screens use.
        assertEquals(newest, opened.getStringExtra("PRODUCT_ID"));

        BlogDetailsActivity post = Robolectric.buildActivity(BlogDetailsActivity.class, opened).setup().get();
        RecyclerView others = post.findViewById(R.id.rvProducts);
        // The category text and the one item in rvProducts arrive asynchronously, so the test
        // waits for both.
        TestServer.waitFor(() -> "Recipes".equals(text(post.getWindow().getDecorView(), R.id.tvCategory))
                && others.getAdapter().getItemCount() == 1);
        View page = post.getWindow().getDecorView();
        assertEquals("Jam at home", text(page, R.id.tvBlogTitle));
        // The HTML description is expected as plain text with its tags removed.
        assertEquals("Boil the fruit", text(page, R.id.tvBlogDescription).trim());
        assertTrue(text(page, R.id.tvDetails).startsWith("by Admin on "));
        assertEquals(View.VISIBLE, post.findViewById(R.id.displayImage2).getVisibility());
        // The post has two images, so the second slot is shown and the third is hidden.
        assertEquals(View.GONE, post.findViewById(R.id.displayImage3).getVisibility());
        post.findViewById(R.id.displayImage2).performClick();
        Intent gallery = shadowOf(post).getNextStartedActivity();
        assertEquals(AdPhotos.class.getName(), gallery.getComponent().getClassName());
        // Tapping the second image opens the gallery at index 1, with both of the post's images
        // placed in the shared list.
        assertEquals(1, gallery.getIntExtra("index", -1));
        assertEquals(2, Utils.selectedProductImages.size());

        // leaving before the post arrives
        Robolectric.buildActivity(BlogDetailsActivity.class, opened).create().destroy();
        // The progress dialog must be cleared even though the screen was destroyed, which works
        // because hideHUD sets hud to null in every case.
        TestServer.waitFor(() -> Utils.hud == null);
    }
}
