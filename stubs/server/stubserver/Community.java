// Stands in for the shop's server: the community (posts with pictures and goods tags, comments
// and replies, votes, favourites, follows) and the goods a post can tag.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.Catalog.Goods;
import stubserver.Catalog.Sku;
import stubserver.Members.Member;
import stubserver.ShopServer.Fail;
import stubserver.ShopServer.Reply;
import stubserver.ShopServer.Req;

import static stubserver.ShopServer.GSON;
import static stubserver.ShopServer.obj;

/**
 * Posts are "approving" when made and "approved" once picked (the seeded ones); menu lists show
 * approved posts, a member's "approving" list shows all of theirs.
 */
class Community {

    static class Comment {
        String id;
        String memberId;
        String content;
        String reply = "";
        long time;
        boolean isTop;
    }

    static class Post {
        String id;
        String memberId;
        int parentId;
        int menuId;
        String postType = "normal";
        String type;
        String title = "";
        String postStatus = "approving";
        long createTime;
        int scans;
        JsonArray contents = new JsonArray();
        Set<String> votes = new LinkedHashSet<>();
        Set<String> favourites = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
    }

    private static final Set<String> TYPES = Set.of("single_graph", "multiple_graphs", "three_graph",
            "square_graph", "video", "square_goods");

    private final ShopServer shop;
    private final JsonObject seed;
    private final List<Post> posts;

    Community(ShopServer shop, JsonObject seed) {
        this.shop = shop;
        this.seed = seed;
        posts = GSON.fromJson(seed.get("posts"), new TypeToken<List<Post>>() {}.getType());
        shop.get("/community/menus", r -> obj("menus", seed.get("communityMenus")));
        shop.get("/community/banner", r -> seed.get("communityBanner"));
        shop.post("/community/post/add", this::add);
        shop.post("/community/post/vote", this::vote);
        shop.post("/community/post/favourite", this::favourite);
        shop.post("/community/comment/create", this::comment);
        shop.post("/community/comment/reply", this::reply);
        shop.post("/community/user/follow", r -> follow(r, true));
        shop.post("/community/user/unfollow", r -> follow(r, false));
        shop.get("/community/user/followers", this::followers);
        shop.get("/community/goods/categories", this::categories);
        shop.get("/community/goods/list", this::goodsList);
        shop.get("/community/goods/search", this::goodsSearch);
        shop.getPrefix("/community/post/delete/", this::delete);
        shop.getPrefix("/community/post/comments/", this::comments);
        shop.getPrefix("/community/post/content/", this::content);
        shop.getPrefix("/community/post/voters/", this::voters);
        shop.getPrefix("/community/post/list/", this::menuPosts);
        shop.getPrefix("/community/user/posts/", this::userPosts);
        shop.getPrefix("/community/user/info/", this::userInfo);
    }

    /* ---------- users ---------- */

    private Member needMember(String id) {
        Member m = shop.members.byId(id);
        if (m == null) throw Fail.notFound("用户");
        return m;
    }

    private int followers(Member u) {
        int n = 0;
        for (Member m : shop.members.all()) {
            if (m.follows.contains(u.id)) n++;
        }
        return n;
    }

    /** UserInfoObject (the counts are text, as the app shows them). */
    private JsonObject user(Member u, Member viewer) {
        int all = 0;
        int picked = 0;
        for (Post p : posts) {
            if (!p.memberId.equals(u.id)) continue;
            all++;
            if (p.postStatus.equals("approved")) picked++;
        }
        String name = u.attr(Members.NAME);
        String head = u.attr(Members.IMAGE);
        String[] area = u.attrs.containsKey(String.valueOf(Members.AREA))
                ? shop.catalog.area(u.attrs.get(String.valueOf(Members.AREA)).getAsInt()) : null;
        boolean encrypt = "true".equals(u.attr(Members.ENCRYPT));
        return obj("memberId", u.id, "userName", name.isEmpty() ? "用户" + u.mobile.substring(7) : name,
                "headUrl", head.isEmpty() ? shop.img("avatar-" + u.id) : head, "city", area == null ? "" : area[1],
                "isEncrypt", encrypt ? 1 : 0, "followers", String.valueOf(followers(u)),
                "follows", String.valueOf(u.follows.size()), "allShares", String.valueOf(all),
                "pickShares", String.valueOf(picked), "createDate", u.createDate,
                "isFollower", viewer != null && viewer.follows.contains(u.id));
    }

    private Object userInfo(Req r) {
        return obj("user", user(needMember(r.rest), r.viewer()));
    }

    private Object follow(Req r, boolean on) {
        Member m = r.member();
        Member target = needMember(r.str("memberId"));
        if (target == m) throw new Fail(400, "不能关注自己");
        if (on) m.follows.add(target.id);
        else m.follows.remove(target.id);
        return Reply.ok(on ? "关注成功" : "已取消关注", obj("isFocus", on, "memberId", target.id));
    }

    /** type "follower": the member's fans; "followerList": whom the member follows. */
    private Object followers(Req r) {
        Member u = needMember(r.str("memberId"));
        Member viewer = r.viewer();
        List<JsonObject> list = new ArrayList<>();
        for (Member m : shop.members.all()) {
            boolean in = "followerList".equals(r.str("type")) ? u.follows.contains(m.id) : m.follows.contains(u.id);
            if (in) list.add(user(m, viewer));
        }
        return obj("list", ShopServer.page(list, r.page(), r.pageSize(20)), "total", list.size());
    }

    /* ---------- posts ---------- */

    private Post post(String id) {
        for (Post p : posts) {
            if (p.id.equals(id)) return p;
        }
        throw Fail.notFound("帖子");
    }

    private JsonObject item(Post p, Member viewer) {
        String me = viewer == null ? "" : viewer.id;
        return obj("id", p.id, "postType", p.postType, "type", p.type, "title", p.title,
                "participantNum", p.comments.size(), "createTime", p.createTime, "scans", p.scans,
                "votes", p.votes.size(), "comments", p.comments.size(), "isVote", p.votes.contains(me),
                "isFavourite", p.favourites.contains(me),
                "isFollower", viewer != null && viewer.follows.contains(p.memberId),
                "userInfo", user(shop.members.byId(p.memberId), viewer), "contents", p.contents);
    }

    private Object list(Req r, List<Post> found) {
        found.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        JsonArray list = new JsonArray();
        Member viewer = r.viewer();
        for (Post p : ShopServer.page(found, r.page(), 20)) list.add(item(p, viewer));
        return obj("postList", list);
    }

    /** /community/post/list/&lt;menu id&gt;/&lt;child id&gt;: the child's approved posts. */
    private Object menuPosts(Req r) {
        String[] ids = r.rest.split("/");
        if (ids.length != 2) throw Fail.notFound("栏目");
        List<Post> found = new ArrayList<>();
        for (Post p : posts) {
            if (String.valueOf(p.parentId).equals(ids[0]) && String.valueOf(p.menuId).equals(ids[1])
                    && p.postStatus.equals("approved")) found.add(p);
        }
        return list(r, found);
    }

    /** /community/user/posts/&lt;member id&gt;/&lt;approving | approved&gt;. */
    private Object userPosts(Req r) {
        String[] parts = r.rest.split("/");
        Member u = needMember(parts[0]);
        boolean all = parts.length < 2 || !parts[1].equals("approved");
        Member viewer = r.viewer();
        List<Post> found = new ArrayList<>();
        boolean hidden = "true".equals(u.attr(Members.ENCRYPT)) && viewer != u;
        for (Post p : posts) {
            if (!hidden && p.memberId.equals(u.id) && (all || p.postStatus.equals("approved"))) found.add(p);
        }
        return list(r, found);
    }

    private Object content(Req r) {
        Post p = post(r.rest);
        p.scans++;
        Member viewer = r.viewer();
        JsonObject detail = item(p, viewer);
        String preview = "";
        for (JsonElement e : p.contents) {
            JsonObject c = e.getAsJsonObject();
            if (preview.isEmpty() && c.get("type").getAsString().equals("text")) preview = c.get("content").getAsString();
        }
        detail.addProperty("preViewText", preview);
        detail.addProperty("favourites", p.favourites.size());
        detail.addProperty("postStatus", p.postStatus);
        return obj("post", detail);
    }

    private Object add(Req r) {
        Member m = r.member();
        JsonElement contents = r.el("contents");
        if (!contents.isJsonArray() || contents.getAsJsonArray().size() == 0) throw new Fail(400, "请添加分享内容");
        String type = r.str("type");
        if (!TYPES.contains(type)) throw new Fail(400, "请选择图片排版");
        Post p = new Post();
        p.id = String.valueOf(shop.newId());
        p.memberId = m.id;
        p.type = type;
        p.contents = contents.getAsJsonArray();
        p.createTime = System.currentTimeMillis();
        for (JsonElement e : p.contents) {
            JsonObject c = e.getAsJsonObject();
            if (p.title.isEmpty() && c.get("type").getAsString().equals("text")) {
                String text = c.get("content").getAsString();
                p.title = text.length() > 20 ? text.substring(0, 20) : text;
            }
        }
        posts.add(p);
        return Reply.ok("发布成功，审核通过后将在社区展示", obj("id", p.id));
    }

    /** GET: the author's own post, while it waits for review. */
    private Object delete(Req r) {
        Member m = r.member();
        Post p = post(r.rest);
        if (!p.memberId.equals(m.id)) throw new Fail(403, "只能删除自己的帖子");
        if (!p.postStatus.equals("approving")) throw new Fail(400, "已通过审核的帖子不能删除");
        posts.remove(p);
        return Reply.ok("已删除");
    }

    private Object vote(Req r) {
        Member m = r.member();
        Post p = post(r.str("postId"));
        if (r.bool("isVote")) p.votes.add(m.id);
        else p.votes.remove(m.id);
        return obj("postId", p.id, "isVote", p.votes.contains(m.id));
    }

    private Object favourite(Req r) {
        Member m = r.member();
        Post p = post(r.str("postId"));
        if (r.bool("isFavourite")) p.favourites.add(m.id);
        else p.favourites.remove(m.id);
        return obj("postId", p.id, "isFavourite", p.favourites.contains(m.id));
    }

    private Object voters(Req r) {
        Post p = post(r.rest);
        Member viewer = r.viewer();
        List<JsonObject> list = new ArrayList<>();
        for (String id : p.votes) list.add(user(shop.members.byId(id), viewer));
        return obj("list", ShopServer.page(list, r.page(), 20), "total", list.size());
    }

    /* ---------- comments ---------- */

    private Object comments(Req r) {
        Post p = post(r.rest);
        List<Comment> sorted = new ArrayList<>(p.comments);
        sorted.sort((a, b) -> a.isTop != b.isTop ? (a.isTop ? -1 : 1) : Long.compare(b.time, a.time));
        Member viewer = r.viewer();
        JsonArray list = new JsonArray();
        for (Comment c : ShopServer.page(sorted, r.page(), 20)) {
            list.add(obj("id", c.id, "content", c.content, "reply", c.reply, "isTop", c.isTop, "time", c.time,
                    "userInfo", user(shop.members.byId(c.memberId), viewer)));
        }
        return obj("post_comments", list);
    }

    private Object comment(Req r) {
        Member m = r.member();
        Post p = post(r.str("parentId"));
        String text = r.str("reviewContent").trim();
        if (text.isEmpty()) throw new Fail(400, "请输入评论内容");
        Comment c = new Comment();
        c.id = String.valueOf(shop.newId());
        c.memberId = m.id;
        c.content = text;
        c.time = System.currentTimeMillis();
        p.comments.add(c);
        return Reply.ok("评论成功");
    }

    /** The post's author answers a comment. */
    private Object reply(Req r) {
        Member m = r.member();
        for (Post p : posts) {
            for (Comment c : p.comments) {
                if (!c.id.equals(r.str("commentId"))) continue;
                if (!p.memberId.equals(m.id)) throw new Fail(403, "只有作者可以回复评论");
                if (r.str("reply").trim().isEmpty()) throw new Fail(400, "请输入回复内容");
                c.reply = r.str("reply").trim();
                return Reply.ok("回复成功");
            }
        }
        throw Fail.notFound("评论");
    }

    /* ---------- goods for picture tags ---------- */

    private Object categories(Req r) {
        JsonArray out = new JsonArray();
        for (Catalog.Category c : shop.catalog.categories) {
            JsonArray children = new JsonArray();
            for (Catalog.Category child : c.children) children.add(obj("id", child.id, "name", child.name));
            out.add(obj("id", c.id, "name", c.name, "children", children));
        }
        return out;
    }

    /** BBSProductObject; productId is the goods id (the tag links to the goods). */
    private JsonObject product(Goods g, int colour) {
        Catalog.Category c = shop.catalog.category(g.categoryId);
        return obj("productId", g.id, "name", g.name, "price", g.price, "imageUrl", shop.catalog.image(g, colour, 1),
                "imageSpec", g.colours.get(colour).name, "category", c == null ? "" : c.name);
    }

    private Object page(Req r, List<JsonObject> all) {
        return obj("goods", ShopServer.page(all, r.page(), r.pageSize(20)));
    }

    /** type order / cart / favorite: goods in the member's orders, bag or favourites. */
    private Object goodsList(Req r) {
        Member m = r.member();
        List<Sku> skus = new ArrayList<>();
        switch (r.str("type")) {
            case "order":
                skus.addAll(shop.orders.orderedSkus(m));
                break;
            case "cart":
                for (Bag.Line line : m.bag) skus.add(shop.catalog.sku(line.productId));
                break;
            case "favorite":
                for (int id : m.favorites) skus.add(shop.catalog.sku(id));
                break;
            default:
                throw new Fail(400, "参数错误");
        }
        Set<String> seen = new LinkedHashSet<>();
        List<JsonObject> out = new ArrayList<>();
        for (Sku sku : skus) {
            if (seen.add(sku.goods.id + "/" + sku.colour)) out.add(product(sku.goods, sku.colour));
        }
        return page(r, out);
    }

    /** By keywords (name) or by category (a category id). */
    private Object goodsSearch(Req r) {
        String keywords = r.str("keywords").trim();
        String category = r.str("category").trim();
        List<JsonObject> out = new ArrayList<>();
        for (Goods g : shop.catalog.goods) {
            boolean in = !keywords.isEmpty() ? g.name.contains(keywords)
                    : String.valueOf(g.categoryId).equals(category)
                    || String.valueOf(shop.catalog.parentOf(g.categoryId)).equals(category);
            if (in) out.add(product(g, 0));
        }
        return page(r, out);
    }
}
