// Stands in for the shop's server: members (sign-in, SMS codes, tokens, profile attributes,
// third-party binds), addresses, member messages and VIP ranks.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.ShopServer.Fail;
import stubserver.ShopServer.Reply;
import stubserver.ShopServer.Req;

import static stubserver.ShopServer.GSON;
import static stubserver.ShopServer.obj;

/**
 * Members and what belongs to one member. A token is made per sign-in; a new sign-in, a password
 * change or a phone change ends the member's earlier token (answered with status "revoke").
 */
class Members {

    static class Member {
        String id;
        String username;
        String mobile;
        /** MD5 as the app sends it; "" when the member never set one */
        String password = "";
        /** only "normal" members may use the app's sign-in */
        String usertype = "normal";
        /** attribute id → value */
        Map<String, JsonElement> attrs = new HashMap<>();
        /** pluginId → openId */
        Map<String, String> binds = new HashMap<>();
        float offlineAmount;
        long createDate;
        Set<Integer> readMessages = new HashSet<>();
        Set<Integer> deletedMessages = new HashSet<>();
        Set<Integer> seenMarketing = new HashSet<>();
        List<String> searches = new ArrayList<>();
        List<Receiver> receivers = new ArrayList<>();
        List<Bag.Line> bag = new ArrayList<>();
        /** SKU productIds, newest first */
        List<Integer> favorites = new ArrayList<>();
        /** member ids this member follows */
        Set<String> follows = new LinkedHashSet<>();

        String attr(int id) {
            JsonElement v = attrs.get(String.valueOf(id));
            return v == null || !v.isJsonPrimitive() ? "" : v.getAsString();
        }
    }

    static class Attribute {
        int id;
        String key;
        String name;
        String type;
        boolean isRequired;
        boolean isCommunityRequired;
        /** shown by the older profile form (profileInfo) */
        boolean old;
    }

    static class Receiver {
        int id;
        String consignee;
        String phone;
        String address;
        int areaId;
        int isDefault;
    }

    static class Message {
        int id;
        String title;
        String content;
        String buttonText;
        String buttonTempId;
        String banner;
        int width;
        int height;
        List<Integer> goodsIds = new ArrayList<>();
    }

    static final int IMAGE = 1;
    static final int NAME = 3;
    static final int AREA = 6;
    static final int ENCRYPT = 8;

    private final ShopServer shop;
    private final JsonObject seed;
    private final List<Member> members;
    private final List<Attribute> attributes;
    private final List<Message> messages;
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> invitations = new HashSet<>();

    Members(ShopServer shop, JsonObject seed) {
        this.shop = shop;
        this.seed = seed;
        members = GSON.fromJson(seed.get("members"), new TypeToken<List<Member>>() {}.getType());
        attributes = GSON.fromJson(seed.get("attributes"), new TypeToken<List<Attribute>>() {}.getType());
        messages = GSON.fromJson(seed.get("messages"), new TypeToken<List<Message>>() {}.getType());
        routes();
    }

    private void routes() {
        shop.get("/sms/send", r -> sendCode(r, null));
        shop.post("/sms/register", r -> sendCode(r, false));
        shop.post("/sms/auth_code", r -> {
            r.member();
            return sendCode(r, false);
        });
        shop.get("/sms/invited_code", this::invitedCode);
        shop.post("/member/register", this::register);
        shop.get("/member/register_info", this::registerInfo);
        shop.post("/member/login", this::login);
        shop.post("/member/quick_login", this::quickLogin);
        shop.post("/member/password/set", this::setPassword);
        shop.post("/member/password/update", this::updatePassword);
        shop.post("/member/mobile/update", this::updateMobile);
        shop.get("/member/profile", r -> profile(r.member(), true));
        shop.get("/member/profile_v3", this::profileV3);
        shop.post("/member/profile/save", this::profileSave);
        shop.get("/member/vip", this::vip);
        shop.get("/member/unread_count", this::unreadCount);
        shop.post("/member/third/login", this::thirdLogin);
        shop.post("/member/third/bind_or_register", this::thirdBindOrRegister);
        shop.get("/member/third/check", r -> binds(r.member()));
        shop.post("/member/third/bind", this::thirdBind);
        shop.post("/member/third/unbind", this::thirdUnbind);
        shop.get("/receiver/list", this::receiverList);
        shop.post("/receiver/save", this::receiverSave);
        shop.post("/receiver/default", this::receiverDefault);
        shop.post("/receiver/delete", this::receiverDelete);
        shop.get("/message/list", this::messageList);
        shop.getPrefix("/message/content/", this::messageContent);
        shop.post("/message/read", this::messageRead);
        shop.post("/message/delete", this::messageDelete);
        shop.get("/message/search", this::messageSearch);
    }

    /* ---------- lookups ---------- */

    Member byToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : byId(id);
    }

    Member byId(String id) {
        for (Member m : members) {
            if (m.id.equals(id)) return m;
        }
        return null;
    }

    private Member byMobile(String mobile) {
        for (Member m : members) {
            if (m.mobile.equals(mobile)) return m;
        }
        return null;
    }

    boolean isInvitation(String code) {
        return invitations.contains(code);
    }

    List<Member> all() {
        return members;
    }

    /** Every community-required attribute has a value. */
    private boolean isValid(Member m) {
        for (Attribute a : attributes) {
            if (a.isCommunityRequired && m.attrs.get(String.valueOf(a.id)) == null) return false;
        }
        return true;
    }

    /* ---------- SMS ---------- */

    private static String mobile(Req r, String key) {
        String mobile = r.str(key).trim();
        if (!mobile.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        return mobile;
    }

    /** registered: null = any, false = the mobile must be free. */
    private Object sendCode(Req r, Boolean registered) {
        String mobile = mobile(r, "mobile");
        if (Boolean.FALSE.equals(registered) && byMobile(mobile) != null) {
            throw new Fail(400, "该手机号已注册");
        }
        shop.sendSms(mobile);
        return Reply.ok("验证码已发送");
    }

    private Object invitedCode(Req r) {
        invitations.add(shop.sendSms(mobile(r, "mobile")));
        return Reply.ok("内购码已发送");
    }

    /* ---------- sign-up and sign-in ---------- */

    Member create(String mobile) {
        Member m = new Member();
        m.id = String.valueOf(shop.newId());
        m.mobile = mobile;
        m.username = mobile;
        m.createDate = System.currentTimeMillis();
        members.add(m);
        return m;
    }

    private Object register(Req r) {
        String mobile = mobile(r, "mobile");
        if (byMobile(mobile) != null) throw new Fail(400, "该手机号已注册");
        if (r.str("password").isEmpty()) throw new Fail(400, "请输入密码");
        shop.useSms(mobile, r.str("code"));
        JsonArray values = r.el("memberAttributes").isJsonArray()
                ? r.el("memberAttributes").getAsJsonArray() : new JsonArray();
        for (Attribute a : attributes) {
            if (a.isRequired && !"mobile".equals(a.type) && value(values, a) == null) {
                throw new Fail(400, "请填写" + a.name);
            }
        }
        Member m = create(mobile);
        m.password = r.str("password");
        saveAttrs(m, values);
        return Reply.ok("注册成功");
    }

    private static JsonElement value(JsonArray values, Attribute a) {
        for (JsonElement e : values) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("attribute").getAsString().equals("memberAttribute_" + a.id)) {
                JsonElement v = o.get("value");
                return v == null || v.isJsonNull() || v.getAsString().isEmpty() ? null : v;
            }
        }
        return null;
    }

    private Object registerInfo(Req r) {
        JsonArray list = new JsonArray();
        for (Attribute a : attributes) {
            list.add(obj("id", a.id, "name", a.name, "type", a.type, "isRequired", a.isRequired));
        }
        return obj("memberAttributes", list, "registerAgreement", seed.get("registerAgreement"));
    }

    /** Signs in: a new token (the earlier one ends) and the guest bag merged. */
    private JsonObject signIn(Member m, Req r) {
        tokens.values().removeIf(id -> id.equals(m.id));
        String token = shop.newToken();
        tokens.put(token, m.id);
        shop.bag.merge(m, r.str("productIds"), r.str("quantities"));
        return obj("userId", m.id, "token", token, "usertype", m.usertype, "mobile", m.mobile,
                "username", m.username, "isValid", isValid(m));
    }

    private void endSessions(Member m) {
        tokens.values().removeIf(id -> id.equals(m.id));
    }

    private Object login(Req r) {
        String name = r.str("username").trim();
        Member m = null;
        for (Member each : members) {
            if (each.username.equals(name) || each.mobile.equals(name)) m = each;
        }
        if (m == null || m.password.isEmpty() || !m.password.equalsIgnoreCase(r.str("password"))) {
            throw new Fail(400, "账号或密码错误");
        }
        return signIn(m, r);
    }

    /** Phone + SMS code; a new phone number makes a new member (profile not complete yet). */
    private Object quickLogin(Req r) {
        String mobile = mobile(r, "username");
        shop.useSms(mobile, r.str("captcha"));
        Member m = byMobile(mobile);
        return signIn(m == null ? create(mobile) : m, r);
    }

    private Object setPassword(Req r) {
        String mobile = mobile(r, "mobile");
        Member m = byMobile(mobile);
        if (m == null) throw new Fail(400, "该手机号未注册");
        if (r.str("password").isEmpty()) throw new Fail(400, "请输入新密码");
        shop.useSms(mobile, r.str("captcha"));
        m.password = r.str("password");
        endSessions(m);
        return Reply.ok("密码已重置，请重新登录");
    }

    private Object updatePassword(Req r) {
        Member m = r.member();
        if (!m.password.isEmpty() && !m.password.equalsIgnoreCase(r.str("currentPassword"))) {
            throw new Fail(400, "原密码错误");
        }
        if (r.str("password").isEmpty()) throw new Fail(400, "请输入新密码");
        m.password = r.str("password");
        endSessions(m);
        return Reply.ok("密码已修改，请重新登录");
    }

    private Object updateMobile(Req r) {
        Member m = r.member();
        String mobile = mobile(r, "mobile");
        if (byMobile(mobile) != null) throw new Fail(400, "该手机号已被使用");
        shop.useSms(mobile, r.str("captcha"));
        m.mobile = mobile;
        m.username = mobile;
        endSessions(m);
        return Reply.ok("手机号已修改，请重新登录");
    }

    /* ---------- third-party sign-in ---------- */

    private static String plugin(Req r) {
        String plugin = r.str("pluginId");
        if (!plugin.equals("weixinLoginPlugin") && !plugin.equals("qqLoginPlugin")) {
            throw new Fail(400, "不支持的登录方式");
        }
        return plugin;
    }

    private Member byBind(String plugin, String openId) {
        for (Member m : members) {
            if (openId.equals(m.binds.get(plugin))) return m;
        }
        return null;
    }

    private Object thirdLogin(Req r) {
        String plugin = plugin(r);
        if (r.str("openId").isEmpty()) throw new Fail(400, "授权失败，请重试");
        Member m = byBind(plugin, r.str("openId"));
        if (m == null) return obj("root", "bindOrRegister");
        JsonObject user = signIn(m, r);
        user.addProperty("root", "login");
        return user;
    }

    private Object thirdBindOrRegister(Req r) {
        String plugin = plugin(r);
        String openId = r.str("openId");
        if (openId.isEmpty()) throw new Fail(400, "授权失败，请重试");
        String mobile = mobile(r, "mobile");
        shop.useSms(mobile, r.str("captcha"));
        Member other = byBind(plugin, openId);
        Member m = byMobile(mobile);
        if (other != null && other != m) throw new Fail(400, "该账号已绑定其他会员");
        if (m == null) m = create(mobile);
        m.binds.put(plugin, openId);
        return signIn(m, r);
    }

    private static JsonObject binds(Member m) {
        return obj("qqFlg", m.binds.containsKey("qqLoginPlugin"), "weixinFlg", m.binds.containsKey("weixinLoginPlugin"));
    }

    private Object thirdBind(Req r) {
        Member m = r.member();
        String plugin = plugin(r);
        String openId = r.str("openId");
        if (openId.isEmpty()) throw new Fail(400, "授权失败，请重试");
        Member other = byBind(plugin, openId);
        if (other != null && other != m) throw new Fail(400, "该账号已绑定其他会员");
        m.binds.put(plugin, openId);
        return Reply.ok("绑定成功", binds(m));
    }

    private Object thirdUnbind(Req r) {
        Member m = r.member();
        m.binds.remove(plugin(r));
        return Reply.ok("已解除绑定", binds(m));
    }

    /* ---------- profile ---------- */

    /** V3: the member's own attributes, or another member's when memberId names one. */
    private Object profileV3(Req r) {
        String id = r.str("memberId");
        Member m = id.isEmpty() || !r.token.isEmpty() ? r.member() : null;
        if (m != null && (id.isEmpty() || m.id.equals(id))) return profile(m, false);
        m = byId(id);
        if (m == null) throw Fail.notFound("会员");
        return profile(m, false);
    }

    private JsonObject profile(Member m, boolean old) {
        JsonArray list = new JsonArray();
        for (Attribute a : attributes) {
            if (old && !a.old) continue;
            list.add(obj("id", a.id, "key", a.key, "name", a.name, "type", a.type,
                    "value", attrValue(m, a), "isCommunityRequired", a.isCommunityRequired));
        }
        return obj("memberAttributes", list);
    }

    private JsonElement attrValue(Member m, Attribute a) {
        JsonElement v = m.attrs.get(String.valueOf(a.id));
        switch (a.type) {
            case "mobile":
                return new JsonPrimitive(m.mobile);
            case "encrypt":
                return new JsonPrimitive(v != null && v.getAsBoolean());
            case "area":
                String[] names = v == null ? null : shop.catalog.area(v.getAsInt());
                return names == null ? new JsonObject()
                        : obj("provinceName", names[0], "cityName", names[1], "areaName", names[2]);
            default:
                return v;
        }
    }

    /** Body: [{attribute: "memberAttribute_&lt;id&gt;", value}]. */
    private Object profileSave(Req r) {
        Member m = r.member();
        saveAttrs(m, r.array());
        return Reply.ok("保存成功");
    }

    /** Checks every value first, then keeps them all. */
    private void saveAttrs(Member m, JsonArray values) {
        Map<String, JsonElement> checked = new HashMap<>();
        for (JsonElement e : values) {
            JsonObject o = e.getAsJsonObject();
            String id = o.get("attribute").getAsString().replace("memberAttribute_", "");
            Attribute a = null;
            for (Attribute each : attributes) {
                if (String.valueOf(each.id).equals(id)) a = each;
            }
            if (a == null || "mobile".equals(a.type)) continue;
            JsonElement v = o.get("value");
            if ("area".equals(a.type) && shop.catalog.area(v.getAsInt()) == null) {
                throw new Fail(400, "请选择正确的地区");
            }
            checked.put(id, "encrypt".equals(a.type) ? new JsonPrimitive(v.getAsBoolean()) : v);
        }
        m.attrs.putAll(checked);
    }

    /* ---------- VIP, unread counts ---------- */

    private Object vip(Req r) {
        Member m = r.member();
        float online = shop.orders.paidAmount(m);
        float total = online + m.offlineAmount;
        String rank = "";
        float next = 0;
        for (JsonElement e : seed.getAsJsonArray("ranks")) {
            float min = e.getAsJsonObject().get("min").getAsFloat();
            if (total >= min) rank = e.getAsJsonObject().get("name").getAsString();
            else if (next == 0) next = min;
        }
        return obj("memberRankName", rank, "totalAmount", total, "onlineAmount", online,
                "offlineAmount", m.offlineAmount, "upNeedAmount", next == 0 ? 0 : next - total);
    }

    private Object unreadCount(Req r) {
        Member m = r.member();
        int unread = 0;
        for (Message msg : messages) {
            if (!m.readMessages.contains(msg.id) && !m.deletedMessages.contains(msg.id)) unread++;
        }
        int latest = seed.getAsJsonObject("version").get("versionCode").getAsInt();
        return obj("couponCount", shop.orders.availableCoupons(m).size(),
                "isAppVersionNew", r.num("versionCode", latest) < latest, "isVipUp", false,
                "messageCount", unread);
    }

    /* ---------- addresses ---------- */

    JsonObject receiver(Receiver v) {
        String[] names = shop.catalog.area(v.areaId);
        return obj("id", v.id, "consignee", v.consignee, "phone", v.phone, "areaId", v.areaId,
                "provinceName", names[0], "cityName", names[1], "areaName", names[2],
                "address", v.address, "isDefault", v.isDefault);
    }

    Receiver receiver(Member m, int id) {
        for (Receiver v : m.receivers) {
            if (v.id == id) return v;
        }
        return null;
    }

    Receiver defaultReceiver(Member m) {
        for (Receiver v : m.receivers) {
            if (v.isDefault == 1) return v;
        }
        return null;
    }

    private Object receiverList(Req r) {
        JsonArray list = new JsonArray();
        for (Receiver v : r.member().receivers) list.add(receiver(v));
        return obj("receivers", list);
    }

    private Object receiverSave(Req r) {
        Member m = r.member();
        if (r.str("consignee").trim().isEmpty()) throw new Fail(400, "请填写收货人");
        String phone = mobile(r, "phone");
        if (r.str("address").trim().isEmpty()) throw new Fail(400, "请填写详细地址");
        int areaId = r.num("areaId", -1);
        if (shop.catalog.area(areaId) == null) throw new Fail(400, "请选择所在地区");
        Receiver v;
        if (r.str("id").isEmpty()) {
            v = new Receiver();
            v.id = shop.newId();
            v.isDefault = m.receivers.isEmpty() ? 1 : 0;
            m.receivers.add(v);
        } else {
            v = receiver(m, r.num("id", -1));
            if (v == null) throw Fail.notFound("收货地址");
        }
        v.consignee = r.str("consignee").trim();
        v.phone = phone;
        v.address = r.str("address").trim();
        v.areaId = areaId;
        if (r.num("isDefault", 0) == 1) makeDefault(m, v);
        return Reply.ok("保存成功");
    }

    private static void makeDefault(Member m, Receiver v) {
        for (Receiver each : m.receivers) each.isDefault = each == v ? 1 : 0;
    }

    private Object receiverDefault(Req r) {
        Member m = r.member();
        Receiver v = receiver(m, r.num("id", -1));
        if (v == null) throw Fail.notFound("收货地址");
        makeDefault(m, v);
        return Reply.ok("已设为默认地址");
    }

    private Object receiverDelete(Req r) {
        Member m = r.member();
        boolean removed = false;
        for (String id : r.str("ids").split(",")) {
            removed |= m.receivers.removeIf(v -> String.valueOf(v.id).equals(id.trim()));
        }
        if (!removed) throw Fail.notFound("收货地址");
        if (defaultReceiver(m) == null && !m.receivers.isEmpty()) m.receivers.get(0).isDefault = 1;
        return Reply.ok("已删除");
    }

    /* ---------- member messages ---------- */

    private Message message(Member m, int id) {
        for (Message msg : messages) {
            if (msg.id == id && (m == null || !m.deletedMessages.contains(id))) return msg;
        }
        throw Fail.notFound("消息");
    }

    private Object messageList(Req r) {
        Member m = r.member();
        List<JsonObject> rows = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message msg = messages.get(i);
            if (m.deletedMessages.contains(msg.id)) continue;
            rows.add(obj("id", msg.id, "title", msg.title, "content", msg.content,
                    "isRead", m.readMessages.contains(msg.id)));
        }
        return obj("total", rows.size(), "message", ShopServer.page(rows, r.page(), r.pageSize(20)));
    }

    private Object messageContent(Req r) {
        int id;
        try {
            id = Integer.parseInt(r.rest);
        } catch (NumberFormatException e) {
            throw Fail.notFound("消息");
        }
        Message msg = message(r.viewer(), id);
        JsonArray goods = new JsonArray();
        for (int goodsId : msg.goodsIds) {
            Catalog.Goods g = shop.catalog.goods(goodsId);
            JsonObject item = shop.catalog.goodsItem(g, 0);
            goods.add(obj("id", g.id, "name", g.name, "image", item.get("headImage"),
                    "imageSpecification", item.get("imageSpecification"), "tagsName", g.tags,
                    "price", g.price, "marketPrice", g.marketPrice));
        }
        return obj("title", msg.title, "content", msg.content, "buttonText", msg.buttonText,
                "buttonTempId", msg.buttonTempId, "banner", msg.banner, "width", msg.width,
                "height", msg.height, "goodsList", goods);
    }

    private Object messageRead(Req r) {
        Member m = r.member();
        m.readMessages.add(message(m, r.num("id", -1)).id);
        return Reply.ok("已读");
    }

    private Object messageDelete(Req r) {
        Member m = r.member();
        m.deletedMessages.add(message(m, r.num("id", -1)).id);
        return Reply.ok("已删除");
    }

    /** A pushed message's query ("id=&lt;message id&gt;") → {id}. */
    private Object messageSearch(Req r) {
        return obj("id", message(r.viewer(), r.num("id", -1)).id);
    }
}
