// Local replacement of the app's backend: accounts and settings (login and register by SMS code,
// name and photo, logout, feedback, FAQ). getUserInfo and checkUpdate are in StartApi. The SMS
// gateway is replaced by printing the code to stdout. Not part of the app.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

public class AccountApi implements Backend.Api {

    private final SecureRandom random = new SecureRandom();

    public void register(final Backend b) {

        // LoginActivity and the special-sale order forms: {phone} → a code for that phone (login itself
        // then needs a registered phone; an order registers a new one).
        b.on("getUserLoginCode", r -> {
            String phone = r.str("phone").trim();
            if (!isPhone(phone)) {
                return Reply.fail("请输入正确的手机号");
            }
            sendCode(b, phone);
            return Reply.ok(null).msg("验证码已发送至" + phone + "，请注意查收");
        });

        // LoginActivity: {phone, code} → a new session; token and name at top level, token also as X-TOKEN.
        b.on("userLoginByCode", r -> {
            String phone = r.str("phone").trim();
            JsonObject user = b.find("users", "phone", phone);
            if (user == null) {
                return Reply.fail("该手机号尚未注册，请先注册");
            }
            Reply wrong = checkCode(b, phone, r.str("code").trim());
            if (wrong != null) {
                return wrong;
            }
            return session(b, user).msg("登录成功");
        });

        // RegisterActivity: {phone} → a code for a phone not yet registered.
        b.on("getRegisterCode", r -> {
            String phone = r.str("phone").trim();
            if (!isPhone(phone)) {
                return Reply.fail("请输入正确的手机号");
            }
            if (b.find("users", "phone", phone) != null) {
                return Reply.fail("该手机号已注册，请直接登录");
            }
            sendCode(b, phone);
            return Reply.ok(null).msg("验证码已发送至" + phone + "，请注意查收");
        });

        // RegisterActivity: {phone, code, name} → a new user (no photo, 0 points) and its session.
        b.on("userRegisterByPhone", r -> {
            String phone = r.str("phone").trim();
            String name = r.str("name").trim();
            if (b.find("users", "phone", phone) != null) {
                return Reply.fail("该手机号已注册，请直接登录");
            }
            if (name.isEmpty()) {
                return Reply.fail("请输入姓名");
            }
            Reply wrong = checkCode(b, phone, r.str("code").trim());
            if (wrong != null) {
                return wrong;
            }
            JsonObject user = new JsonObject();
            user.addProperty("phone", phone);
            user.addProperty("name", name);
            user.addProperty("photo", "");
            user.addProperty("jifen", 0);
            b.section("users").add(user);
            return session(b, user).msg("注册成功");
        });

        // UserNameEditActivity: {'phone', 'name'} (query data) → the caller's new name.
        b.on("changeUserNameByphone", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            String name = r.str("name").trim();
            if (name.isEmpty()) {
                return Reply.fail("请输入您的姓名");
            }
            user.addProperty("name", name);
            return Reply.ok(null).msg("修改成功");
        });

        // UserHeadCamera/LocalActivity: multipart file userPhoto → stored under a new /uploadfile/ URL (new
        // for each upload, so no image cache shows the old one), which becomes the caller's photo.
        // Backend serves the stored bytes from the "uploads" section.
        b.on("saveUserPhoto", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            Request.Part photo = r.files.get("userPhoto");
            if (photo == null || photo.bytes.length == 0) {
                return Reply.fail("请选择头像图片");
            }
            JsonObject uploads = b.object("uploads");
            String path = "/uploadfile/user/" + Backend.str(user, "phone") + "-" + System.currentTimeMillis() + ".jpg";
            uploads.addProperty(path, Base64.getEncoder().encodeToString(photo.bytes));
            user.addProperty("photo", Backend.BASE + path);
            JsonObject d = new JsonObject();
            d.addProperty("photo", Backend.BASE + path);
            return Reply.both(d).msg("头像上传成功");
        });

        // SetupActivity: {token} → that session ends.
        b.on("userLoginOut", r -> {
            String token = r.str("token").isEmpty() ? r.token : r.str("token");
            if (token != null) {
                b.sessions().remove(token);
            }
            return Reply.ok(null).msg("已退出登录");
        });

        // FeedBackActivity: {name, phone, idea} → kept in "ideas".
        b.on("saveIdeaInfo", r -> {
            String idea = r.str("idea").trim();
            if (idea.isEmpty()) {
                return Reply.fail("请输入反馈内容");
            }
            JsonObject o = new JsonObject();
            o.addProperty("phone", r.str("phone"));
            o.addProperty("name", r.str("name"));
            o.addProperty("idea", idea);
            o.addProperty("time", System.currentTimeMillis());
            b.section("ideas").add(o);
            return Reply.ok(null).msg("感谢您的反馈，我们会尽快处理");
        });

        // QuestionListActivity: dataList [{id, question, answer}] from "questions".
        b.on("getQuestionInfo", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : b.section("questions")) {
                JsonObject q = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                for (String f : new String[]{"id", "question", "answer"}) {
                    o.addProperty(f, Backend.str(q, f));
                }
                list.add(o);
            }
            return Reply.ok(list);
        });
    }

    static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    /** A new 6-digit code for the phone in "smsCodes", printed as the SMS gateway would send it. */
    private void sendCode(Backend b, String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        b.object("smsCodes").addProperty(phone, code);
        System.out.println("[sms] to " + phone + ": 您的验证码是" + code + "，请勿泄露给他人。");
    }

    /** null when the code is the one sent to the phone (it is then used up), else the failure. */
    private static Reply checkCode(Backend b, String phone, String code) {
        JsonObject codes = b.object("smsCodes");
        if (!codes.has(phone)) {
            return Reply.fail("请先获取验证码");
        }
        if (!codes.get(phone).getAsString().equals(code)) {
            return Reply.fail("验证码错误");
        }
        codes.remove(phone);
        return null;
    }

    /** A new session for the user: token and name beside code/msg, the token also as X-TOKEN. */
    private static Reply session(Backend b, JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        b.sessions().addProperty(token, Backend.str(user, "phone"));
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("name", Backend.str(user, "name"));
        return Reply.both(d).token(token);
    }
}
