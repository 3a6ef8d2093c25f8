/*
 * Calls the tag, product and region logic directly, as the screens do, and checks the replies from
 * the StubServer that Harness.server() starts. Each logic call here returns its Result directly,
 * so no test waits on the main looper. Before each test the current city is set to region 4035, so
 * every test queries with the same city. The tag, product and search tests take their first tag
 * and first listed product from the server's data, so that data must hold at least one tag with
 * several products.
 */
package com.caltavio.app;

import com.caltavio.app.logic.ProductLogic;
import com.caltavio.app.logic.RegionLogic;
import com.caltavio.app.logic.TagLogic;
import com.caltavio.app.model.City;
import com.caltavio.app.model.HgsRegion;
import com.caltavio.app.model.Product;
import com.caltavio.app.model.ProductCommentResult;
import com.caltavio.app.model.Result;
import com.caltavio.app.model.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The catalogue as the screens call it, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueLogicTest {

    @Before
    public void setUp() {
        Harness.server();
        // This is the region id the lookup test below expects for 北京市. Setting it before each test
        // keeps the city fixed whatever an earlier test chose.
        City.setCurrentCity(new City(HgsRegion.getRegionById(4035)));
    }

    @Test
    public void topicListHasTags() {
        Result<ArrayList<Tag>> result = TagLogic.getTagList();
        assertTrue(result.isSuccess());
        assertFalse(result.getBody().isEmpty());
        assertNotNull(result.getBody().get(0).getTag_name());
    }

    @Test
    public void productsOfATagSortByPriceBothWays() {
        int tagId = TagLogic.getTagList().getBody().get(0).getId_();
        // Sort code 1 must give stock prices in ascending order and code 2 in descending order,
        // which the loop checks pair by pair. For example, prices 3, 5, 5 pass as ascending
        // because equal neighbours are allowed.
        ArrayList<Product> asc = ProductLogic.getProductListByTagId(tagId, 1, 1).getBody();
        ArrayList<Product> desc = ProductLogic.getProductListByTagId(tagId, 2, 1).getBody();
        assertTrue(asc.size() > 1);
        assertEquals(asc.size(), desc.size());
        for (int i = 1; i < asc.size(); i++) {
            assertTrue(asc.get(i - 1).getStock_price() <= asc.get(i).getStock_price());
            assertTrue(desc.get(i - 1).getStock_price() >= desc.get(i).getStock_price());
        }
        // The list is kept locally, which the detail screen shows before its own load.
        assertNotNull(Product.getProductById(asc.get(0).getPid()));
    }

    @Test
    public void detailWithItsComments() {
        int tagId = TagLogic.getTagList().getBody().get(0).getId_();
        // Only the first product of this listing is used, so sort code 4 serves here only as a way
        // to get one listed product.
        Product listed = ProductLogic.getProductListByTagId(tagId, 4, 1).getBody().get(0);
        Result<Product> detail = ProductLogic.getProductDetailById(listed.getPid());
        assertTrue(detail.isSuccess());
        assertEquals(listed.getPid(), detail.getBody().getPid());
        assertNotNull(detail.getBody().getDescription());

        ProductCommentResult all = ProductLogic.getProductCommentList(detail.getBody().getGoods_id()).getBody();
        ProductCommentResult two = ProductLogic.getTwoProductCommentList(detail.getBody().getGoods_id()).getBody();
        assertFalse(all.getComments().isEmpty());
        // The short list holds at most two comments: with 5 comments in all it must hold 2, and
        // with 1 comment it must hold 1.
        assertEquals(Math.min(2, all.getComments().size()), two.getComments().size());
    }

    @Test
    public void searchFindsMatchingProductsOnly() {
        int tagId = TagLogic.getTagList().getBody().get(0).getId_();
        String name = ProductLogic.getProductListByTagId(tagId, 4, 1).getBody().get(0).getDisplay_name();
        // The first two characters of a listed product's name must find at least that product.
        // Every hit must contain them in its name or brief, and a phrase no product holds must
        // find nothing.
        String keyword = name.substring(0, 2);
        ArrayList<Product> found = ProductLogic.userSearch(keyword).getBody();
        assertFalse(found.isEmpty());
        for (Product product : found) {
            assertTrue(product.getDisplay_name().contains(keyword) || product.getBrief().contains(keyword));
        }
        assertTrue(ProductLogic.userSearch("不存在的东西").getBody().isEmpty());
    }

    @Test
    public void cityLookUpByNameOnShippedRegions() {
        // The lookup must accept a name with the trailing 市 and one without it. An unknown name
        // must give null rather than throw.
        assertEquals(4035, RegionLogic.findRegionByName("北京市").getRegion_id());
        assertEquals(5663, RegionLogic.findRegionByName("重庆").getRegion_id());
        assertNull(RegionLogic.findRegionByName("火星"));
    }
}
