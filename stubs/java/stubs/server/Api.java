/*
 * The stand-in API server's answers and state: accounts, verification codes (printed to the log as
 * the SMS stand-in), comments and their votes, collections, messages, wallets, VIP purchases,
 * joined activities, feedback and invest applications, kept in memory; content from content.json.
 * Each answer carries the field names of the app's *Response classes and DTOs; reCode "0" is
 * success, "1" an error with reMsg.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Api {
    final JSONObject content;
    final Map<String, byte[]> heads = new ConcurrentHashMap<String, byte[]>();
    final List<JSONObject> feedback = new ArrayList<JSONObject>();
    final List<JSONObject> applications = new ArrayList<JSONObject>();
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<String, String> codes = new HashMap<String, String>();
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    private final Map<Integer, Map<Integer, String>> votes = new HashMap<Integer, Map<Integer, String>>();
    private final Map<Integer, JSONObject> messages = new HashMap<Integer, JSONObject>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    Api() {
        try (InputStream in = Api.class.getResourceAsStream("content.json");){
            content = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String list : new String[]{"news", "subjects", "comments", "messages", "recommends"}) {
            for (JSONObject o : list(list)) {
                o.put("addTime", (System.currentTimeMillis() - (long)(o.getDoubleValue("hoursAgo") * 3600000.0)));
            }
        }
        for (JSONObject c : list("comments")) {
            comments.add(comment(0, c.getString("nickName"), c.containsKey("expertId") ? "expertId" : "infoId", c.getIntValue(c.containsKey("expertId") ? "expertId" : "infoId"), c.getString("content"), c));
        }
        for (JSONObject d : list("users")) {
            User u = newUser(d.getString("phone"), d.getString("loginPwd"), d.getString("nickName"));
            u.balance = d.getDoubleValue("balance");
            u.recharges.add(record(u.balance, null, "微信充值"));
            u.points += d.getIntValue("points");
            u.pointRecords.add(record(d.getIntValue("points"), d.getIntValue("points"), "活动奖励"));
            for (JSONObject r : list("recommends")) {
                u.recommends.add(r);
            }
        }
    }

    synchronized JSONObject call(String path, Map<String, String> p, Map<String, byte[]> files) {
        User u = users.get(num(p, "userId"));
        if (path.matches("u(5|6|7|8|9|10|11|12|13|15|31|17|19|20|21|22|24|26)|i4|i6|i7|i10|s4|s6|s9|u23") && u == null) {
            return err("请先登录");
        }
        String phone = p.get("phone");
        String type = p.get("type");
        switch (path) {
            case "u1": {
                User found = byPhone(phone);
                if (found == null) {
                    return err("该手机号未注册");
                }
                if (!Objects.equals(found.info.getString("loginPwd"), p.get("loginPwd"))) {
                    return err("密码错误");
                }
                return userInfo(found);
            }
            case "u2": {
                if (byPhone(phone) != null) {
                    return err("该手机号已注册");
                }
                if (!useCode(phone, "0", p.get("code"))) {
                    return err("验证码错误");
                }
                User created = newUser(phone, p.get("loginPwd"), p.get("nickName"));
                if (files.containsKey("imgFile")) {
                    saveHead(created, files.get("imgFile"));
                }
                return userInfo(created);
            }
            case "u3": {
                boolean known = byPhone(phone) != null;
                if (known == ("0".equals(type) || "3".equals(type))) {
                    return err(known ? "该手机号已注册" : "该手机号未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone + "#" + type, code);
                System.out.println("[SMS] to " + phone + " (type " + type + "): verification code " + code);
                return ok();
            }
            case "u4": {
                User found = byPhone(phone);
                if (found == null) {
                    return err("该手机号未注册");
                }
                if (!useCode(phone, "1", p.get("code"))) {
                    return err("验证码错误");
                }
                found.info.put("loginPwd", p.get("newPwd"));
                return ok();
            }
            case "u5": {
                if (!Objects.equals(u.info.getString("loginPwd"), p.get("loginPwd"))) {
                    return err("原密码错误");
                }
                u.info.put("loginPwd", p.get("newPwd"));
                return ok();
            }
            case "u6": {
                return phone != null && phone.equals(u.info.getString("phone")) && useCode(phone, "2", p.get("code")) ? ok() : err("验证码错误");
            }
            case "u7": {
                if (byPhone(phone) != null) {
                    return err("该手机号已注册");
                }
                if (!useCode(phone, "3", p.get("code"))) {
                    return err("验证码错误");
                }
                u.info.put("phone", phone);
                return ok();
            }
            case "u8": {
                if (empty(p.get("nickName"))) {
                    return err("昵称不能为空");
                }
                u.info.put("nickName", p.get("nickName"));
                return userInfo(u);
            }
            case "u9": {
                if (!files.containsKey("imgFile")) {
                    return err("没有收到图片");
                }
                return ok().fluentPut("headImg", saveHead(u, files.get("imgFile")));
            }
            case "u10": {
                return ok().fluentPut("collectList", page(reversed(u.collects).stream().map(id -> info(news((int)id), u)).collect(Collectors.toList()), p));
            }
            case "u11": {
                return pay(u, false, p.getOrDefault("payType", ""), dbl(p, "amount"), "充值", () -> {
                    u.balance += dbl(p, "amount");
                    u.recharges.add(record(dbl(p, "amount"), null, "0".equals(p.get("payType")) ? "微信充值" : "支付宝充值"));
                });
            }
            case "u12": {
                double amount = dbl(p, "amount");
                if (amount <= 0.0) {
                    return err("请输入提现金额");
                }
                if (amount > u.balance) {
                    return err("余额不足");
                }
                u.balance -= amount;
                u.withdraws.add(new JSONObject(true).fluentPut("withdrawId", (++nextId)).fluentPut("amount", amount).fluentPut("addTime", System.currentTimeMillis()).fluentPut("status", "0").fluentPut("account", p.get("alipay")));
                u.balances.add(record(-amount, null, "提现"));
                message(u, "提现申请已提交", "您申请提现" + amount + "元，正在处理中。");
                return ok();
            }
            case "u13": {
                return ok().fluentPut("withdrawList", page(reversed(u.withdraws), p));
            }
            case "u15": {
                return comments(c -> c.getIntValue("userId") == u.info.getIntValue("userId"), u, p, true);
            }
            case "u31": {
                return ok().fluentPut("messageList", page(reversed(u.messages), p));
            }
            case "u32": {
                JSONObject m = messages.get(num(p, "messageId"));
                if (m == null) {
                    return err("消息不存在");
                }
                m.put("isRead", "1");
                return ok();
            }
            case "u17": {
                return ok().fluentPut("activityList", page(reversed(u.activities).stream().map(this::activity).collect(Collectors.toList()), p));
            }
            case "u18": {
                if (empty(p.get("content"))) {
                    return err("请填写反馈内容");
                }
                feedback.add(new JSONObject(true).fluentPut("phone", phone).fluentPut("content", p.get("content")).fluentPut("addTime", System.currentTimeMillis()));
                System.out.println("[feedback] " + phone + ": " + p.get("content"));
                return ok();
            }
            case "u19": {
                return ok().fluentPut("count", u.recommends.size()).fluentPut("points", (u.recommends.size() * content.getIntValue("recommendPoints"))).fluentPut("recommendList", page(u.recommends, p));
            }
            case "u20": {
                return ok().fluentPut("balanceList", page(reversed(u.recharges), p));
            }
            case "u21": {
                return ok().fluentPut("balanceList", page(reversed(u.balances), p));
            }
            case "u22": {
                return ok().fluentPut("balanceList", page(reversed(u.pointRecords), p));
            }
            case "u24": {
                return ok().fluentPut("balance", u.balance).fluentPut("points", u.points);
            }
            case "u25": {
                User owner = thirdOwner(p.get("thirdType"), p.get("thirdId"));
                if (owner == null) {
                    owner = newUser(null, null, p.get("nickName"));
                    owner.info.put("headImg", p.get("headImg"));
                    owner.info.getJSONArray("userThirds").add(third(p, "nickName"));
                }
                owner.info.fluentPut("thirdId", p.get("thirdId")).fluentPut("thirdType", p.get("thirdType"));
                return userInfo(owner);
            }
            case "u26": {
                User owner = thirdOwner(p.get("thirdType"), p.get("thirdId"));
                if (owner != null && owner != u) {
                    return err("该账号已绑定其他用户");
                }
                JSONArray thirds = u.info.getJSONArray("userThirds");
                thirds.removeIf(t -> ((JSONObject)t).getString("thirdType").equals(p.get("thirdType")));
                thirds.add(third(p, "thirdName"));
                return userInfo(u);
            }
            case "u27": {
                return ok().fluentPut("adInfo", content.get("ad"));
            }
            case "u28": {
                String remarks = content.getJSONObject("statements").getString(type);
                return remarks == null ? err("没有该声明") : ok().fluentPut("remarks", remarks);
            }
            case "u29": {
                return ok().fluentPut("versionInfo", content.get("version"));
            }
            case "u23": {
                if (empty(p.get("name")) || empty(phone)) {
                    return err("请填写姓名和电话");
                }
                applications.add(new JSONObject(true).fluentPut("userId", num(p, "userId")).fluentPut("name", p.get("name")).fluentPut("phone", phone).fluentPut("type", type).fluentPut("addTime", System.currentTimeMillis()));
                System.out.println("[invest] type " + type + " from " + p.get("name") + " " + phone);
                return ok();
            }
            case "i1": {
                return ok().fluentPut("channelList", content.get("channels"));
            }
            case "i2": {
                int channel = num(p, "channelId");
                JSONObject r = ok().fluentPut("bannerList", new ArrayList<>()).fluentPut("infoList", new ArrayList<>()).fluentPut("subjectList", new ArrayList<>()).fluentPut("activityList", new ArrayList<>());
                List<JSONObject> inChannel = list("news").stream().filter(n -> n.getIntValue("channelId") == channel).map(n -> info((JSONObject)n, u)).collect(Collectors.toList());
                if ("1".equals(type)) {
                    r.put("bannerList", inChannel.stream().filter(n -> n.getBooleanValue("banner")).collect(Collectors.toList()));
                }
                if ("1".equals(type) || "2".equals(type)) {
                    r.put("infoList", page(inChannel, p));
                }
                if ("3".equals(type)) {
                    r.put("subjectList", page(filter("subjects", s -> s.getIntValue("channelId") == channel), p));
                }
                if ("4".equals(type)) {
                    r.put("activityList", page(filter("activities", a -> a.getIntValue("channelId") == channel).stream().map(this::activity).collect(Collectors.toList()), p));
                }
                return r;
            }
            case "i3": {
                JSONObject n2 = news(num(p, "infoId"));
                if (n2 == null) {
                    return err("资讯不存在");
                }
                return ok().fluentPut("infoInfo", info(n2, u)).fluentPut("infoList", (n2.containsKey("related") ? n2.getJSONArray("related") : new JSONArray()).stream().map(id -> info(news((Integer)id), u)).collect(Collectors.toList()));
            }
            case "i4": {
                if (news(num(p, "infoId")) == null) {
                    return err("资讯不存在");
                }
                if (empty(p.get("content"))) {
                    return err("评论内容不能为空");
                }
                comments.add(comment(num(p, "userId"), null, "infoId", num(p, "infoId"), p.get("content"), null));
                return ok();
            }
            case "i5": {
                return comments(c -> c.getIntValue("infoId") == num(p, "infoId"), u, p, false);
            }
            case "i6": 
            case "i7": {
                if (news(num(p, "infoId")) == null) {
                    return err("资讯不存在");
                }
                if (path.equals("i6")) {
                    u.collects.add(num(p, "infoId"));
                } else {
                    u.collects.remove(num(p, "infoId"));
                }
                return ok();
            }
            case "i9": {
                return ok().fluentPut("infoList", page(filter("news", n -> n.getIntValue("subjectId") == num(p, "subjectId")).stream().map(n -> info((JSONObject)n, u)).collect(Collectors.toList()), p));
            }
            case "i10": {
                JSONObject c2 = comments.stream().filter(x -> x.getIntValue("commentId") == num(p, "commentId")).findFirst().orElse(null);
                if (c2 == null) {
                    return err("评论不存在");
                }
                Map<Integer, String> cast = votes.computeIfAbsent(c2.getIntValue("commentId"), k -> new HashMap<>());
                if (cast.containsKey(num(p, "userId"))) {
                    return err("您已经评价过了");
                }
                boolean praise = "1".equals(type);
                cast.put(num(p, "userId"), praise ? "2" : "3");
                c2.put(praise ? "praiseCount" : "despiseCount", (c2.getIntValue(praise ? "praiseCount" : "despiseCount") + 1));
                return ok();
            }
            case "i8": {
                return ok().fluentPut("calendarList", page(list("calendar").stream().filter(c -> Objects.equals(type, c.getString("type")) && day(c.getIntValue("day")).toString().equals(p.get("date"))).map(c -> c.clone().fluentPut("date", p.get("date"))).collect(Collectors.toList()), p));
            }
            case "s1": {
                return ok().fluentPut("signalTypeList", content.get("signalTypes"));
            }
            case "s2": {
                return ok().fluentPut("expertList", page(filter("experts", e -> e.getIntValue("typeId") == num(p, "signalTypeId")).stream().map(this::expert).collect(Collectors.toList()), p));
            }
            case "s7": {
                return expert(num(p, "expertId")) == null ? err("专家不存在") : ok().fluentPut("expertList", Collections.singletonList(expert(expert(num(p, "expertId")))));
            }
            case "s3": {
                return transactions(p);
            }
            case "s4": {
                if (!u.vips.contains(num(p, "expertId"))) {
                    return err("您还没有购买该专家的VIP");
                }
                return ok().fluentPut("content", expert(num(p, "expertId")).getString("guide"));
            }
            case "s5": {
                JSONObject e2 = expert(num(p, "expertId"));
                if (e2 == null) {
                    return err("专家不存在");
                }
                return ok().fluentPut("priceList", list("vipPrices").stream().map(x -> x.clone().fluentPut("expertName", e2.getString("name"))).collect(Collectors.toList()));
            }
            case "s6": {
                JSONObject e3 = expert(num(p, "expertId"));
                JSONObject price = filter("vipPrices", x -> x.getIntValue("priceId") == num(p, "priceId")).stream().findFirst().orElse(null);
                if (e3 == null || price == null) {
                    return err("价格不存在");
                }
                String what = e3.getString("name") + " " + price.getString("name") + "VIP";
                return pay(u, true, p.getOrDefault("payType", ""), price.getDoubleValue("price"), what, () -> {
                    u.vips.add(e3.getIntValue("expertId"));
                    message(u, "VIP购买成功", "您已购买" + what + "，可以查看VIP指导了。");
                });
            }
            case "s8": {
                return comments(c -> c.getIntValue("expertId") == num(p, "expertId"), u, p, false);
            }
            case "s9": {
                if (expert(num(p, "expertId")) == null) {
                    return err("专家不存在");
                }
                if (empty(p.get("content"))) {
                    return err("评论内容不能为空");
                }
                comments.add(comment(num(p, "userId"), null, "expertId", num(p, "expertId"), p.get("content"), null));
                return ok();
            }
        }
        return err("未知接口 " + path);
    }

    private JSONObject pay(User u, boolean wallet, String payType, double price, String what, Runnable done) {
        if (price <= 0.0) {
            return err("金额错误");
        }
        if (payType.equals("0") || payType.equals("1")) {
            if (!Billing.pay(payType.equals("0") ? "wechat" : "alipay", price, what)) {
                return err("支付未完成");
            }
        } else if (payType.equals("2") && wallet) {
            if (u.balance < price) {
                return err("余额不足");
            }
            u.balance -= price;
            u.balances.add(record(-price, null, what));
        } else if (payType.equals("3") && wallet) {
            int cost = (int)Math.ceil(price * (double)content.getIntValue("pointsPerYuan"));
            if (u.points < cost) {
                return err("积分不足");
            }
            u.points -= cost;
            u.pointRecords.add(record(-cost, -cost, what));
        } else {
            return err("不支持的支付方式");
        }
        done.run();
        return ok();
    }

    private JSONObject transactions(Map<String, String> p) {
        LocalDate from;
        LocalDate today;
        LocalDate to = today = LocalDate.now();
        switch (p.getOrDefault("type", "")) {
            case "1": {
                from = today;
                break;
            }
            case "2": {
                from = today.minusDays(6L);
                break;
            }
            case "3": {
                from = today.minusDays(29L);
                break;
            }
            default: {
                try {
                    DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy.MM.dd");
                    from = LocalDate.parse(p.get("beginDate"), f);
                    to = LocalDate.parse(p.get("endDate"), f);
                    break;
                }
                catch (RuntimeException e) {
                    return err("日期格式错误");
                }
            }
        }
        List<JSONObject> all = trades(num(p, "expertId"));
        ArrayList<JSONObject> range = new ArrayList<JSONObject>();
        double balance = 0.0;
        double deposit = 0.0;
        double withdrawal = 0.0;
        double closed = 0.0;
        for (JSONObject t : all) {
            double profit = t.getDoubleValue("profit");
            balance += profit;
            LocalDate day = today.minusDays(t.getIntValue("daysAgo"));
            if (day.isBefore(from) || day.isAfter(to)) continue;
            range.add(0, t);
            if (!t.getString("type").equals("balance")) {
                closed += profit;
                continue;
            }
            if (profit >= 0.0) {
                deposit += profit;
                continue;
            }
            withdrawal += profit;
        }
        return ok().fluentPut("transactionList", page(range, p)).fluentPut("balance", fmt(balance)).fluentPut("closedTrade", fmt(closed)).fluentPut("credit", "0.00").fluentPut("deposit", fmt(deposit)).fluentPut("withdrawal", fmt(withdrawal));
    }

    private List<JSONObject> trades(int expertId) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss");
        LocalDateTime midnight = LocalDate.now().atStartOfDay();
        long seconds = Duration.between(midnight, LocalDateTime.now()).getSeconds();
        return filter("transactions", t -> t.getIntValue("expertId") == expertId).stream().sorted(Comparator.comparingInt((JSONObject t) -> -t.getIntValue("daysAgo")).thenComparing(t -> t.getString("ticket"))).map(t -> {
            LocalDateTime day = midnight.minusDays(t.getIntValue("daysAgo"));
            return t.clone().fluentPut("openTime", f.format(day.plusSeconds(seconds / 4L))).fluentPut("closeTime", f.format(day.plusSeconds(seconds / 2L)));
        }).collect(Collectors.toList());
    }

    private JSONObject expert(JSONObject e) {
        double gross = 0.0;
        double loss = 0.0;
        double best = 0.0;
        double worst = 0.0;
        double deposits = 0.0;
        double peak = 0.0;
        double low = 0.0;
        double drawdown = 0.0;
        double relative = 0.0;
        double runSum = 0.0;
        double bestRun = 0.0;
        double worstRun = 0.0;
        int wins = 0;
        int losses = 0;
        int shorts = 0;
        int run = 0;
        int mostWins = 0;
        int mostLosses = 0;
        int winRuns = 0;
        int lossRuns = 0;
        int n = 0;
        for (JSONObject t : trades(e.getIntValue("expertId"))) {
            double profit = t.getDoubleValue("profit");
            if (t.getString("type").equals("balance")) {
                deposits += profit;
                continue;
            }
            double net = gross + loss + profit;
            peak = Math.max(peak, net);
            low = Math.min(low, net);
            if (peak - net > drawdown) {
                drawdown = peak - net;
                relative = drawdown / (deposits + peak) * 100.0;
            }
            ++n;
            if (t.getString("type").equals("sell")) {
                ++shorts;
            }
            if (profit >= 0.0) {
                gross += profit;
                ++wins;
                best = Math.max(best, profit);
                if (run <= 0) {
                    ++winRuns;
                    run = 0;
                    runSum = 0.0;
                }
                ++run;
                bestRun = Math.max(bestRun, runSum += profit);
            } else {
                loss += profit;
                ++losses;
                worst = Math.min(worst, profit);
                if (run >= 0) {
                    ++lossRuns;
                    run = 0;
                    runSum = 0.0;
                }
                --run;
                worstRun = Math.min(worstRun, runSum += profit);
            }
            mostWins = Math.max(mostWins, run);
            mostLosses = Math.max(mostLosses, -run);
        }
        return e.clone().fluentPut("totalNetProfit", fmt(gross + loss)).fluentPut("grossProfit", fmt(gross)).fluentPut("grossLoss", fmt(loss)).fluentPut("profitFactor", fmt(loss == 0.0 ? 0.0 : gross / -loss)).fluentPut("expectedPayoff", fmt(n == 0 ? 0.0 : (gross + loss) / (double)n)).fluentPut("absoluteDrawdown", fmt(Math.abs(low))).fluentPut("maximalDrawdown", fmt(drawdown)).fluentPut("relativeDrawdown", (fmt(relative) + "%")).fluentPut("totalTrades", String.valueOf(n)).fluentPut("shortPositions", String.valueOf(shorts)).fluentPut("longPositions", String.valueOf(n - shorts)).fluentPut("profitTrades", String.valueOf(wins)).fluentPut("lossTrades", String.valueOf(losses)).fluentPut("largestProfitTrade", fmt(best)).fluentPut("largestLossTrade", fmt(worst)).fluentPut("averageProfitTrade", fmt(wins == 0 ? 0.0 : gross / (double)wins)).fluentPut("averageLossTrade", fmt(losses == 0 ? 0.0 : loss / (double)losses)).fluentPut("maximumConsecutiveWins", String.valueOf(mostWins)).fluentPut("maximumConsecutiveLosses", String.valueOf(mostLosses)).fluentPut("maximalConsecutiveProfit", fmt(bestRun)).fluentPut("maximalConsecutiveLoss", fmt(worstRun)).fluentPut("averageConsecutiveWins", String.valueOf(winRuns == 0 ? 0 : wins / winRuns)).fluentPut("averageConsecutiveLosses", String.valueOf(lossRuns == 0 ? 0 : losses / lossRuns));
    }

    private JSONObject comments(Predicate<JSONObject> which, User viewer, Map<String, String> p, boolean titled) {
        ArrayList<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c2 : comments) {
            if (!which.test(c2)) continue;
            User author = users.get(c2.getIntValue("userId"));
            JSONObject news = news(c2.getIntValue("infoId"));
            JSONObject expert = expert(c2.getIntValue("expertId"));
            found.add(c2.clone().fluentPut("nickName", (author != null ? author.info.getString("nickName") : c2.getString("nickName"))).fluentPut("headImg", (author != null ? author.info.getString("headImg") : c2.getString("headImg"))).fluentPut("title", !titled ? null : (news != null ? news.getString("title") : (expert != null ? expert.getString("name") : null))).fluentPut("isPraise", (viewer == null ? "1" : votes.getOrDefault(c2.getIntValue("commentId"), Collections.emptyMap()).getOrDefault(viewer.info.getIntValue("userId"), "1"))));
        }
        found.sort(Comparator.comparingLong(c -> -c.getLongValue("addTime")));
        List<JSONObject> hot = num(p, "start") > 0 ? new ArrayList<>() : found.stream().filter(c -> c.getIntValue("praiseCount") > 0).sorted(Comparator.comparingInt(c -> -c.getIntValue("praiseCount"))).limit(3L).collect(Collectors.toList());
        return ok().fluentPut("commentList", page(found, p)).fluentPut("hotList", hot);
    }

    private JSONObject comment(int userId, String nickName, String on, int id, String text, JSONObject seed) {
        return new JSONObject(true).fluentPut("commentId", (++nextId)).fluentPut(on, id).fluentPut("userId", userId).fluentPut("nickName", nickName).fluentPut("headImg", seed != null ? seed.getString("headImg") : null).fluentPut("content", text).fluentPut("addTime", (seed != null ? seed.getLongValue("addTime") : System.currentTimeMillis())).fluentPut("praiseCount", (seed != null ? seed.getIntValue("praiseCount") : 0)).fluentPut("despiseCount", (seed != null ? seed.getIntValue("despiseCount") : 0));
    }

    /*
     * WARNING - Removed try catching itself - possible behaviour change.
     */
    String activityPage(Map<String, String> q) {
        Api api = this;
        synchronized (api) {
            JSONObject a = filter("activities", x -> x.getIntValue("activityId") == num(q, "activityId")).stream().findFirst().orElse(null);
            if (a == null) {
                return "<html><body><p>活动不存在</p></body></html>";
            }
            User u = users.get(num(q, "userId"));
            if (u != null && q.containsKey("join")) {
                u.activities.add(a.getIntValue("activityId"));
            }
            String link = "activity.html?activityId=" + a.getIntValue("activityId") + "&userId=" + num(q, "userId") + "&join=1";
            return "<html><head><meta charset=\"utf-8\"><title>" + a.getString("name") + "</title></head><body><h2>" + a.getString("name") + "</h2><img src=\"" + a.getString("coverImg") + "\" width=\"100%\"/><p>" + a.getString("description") + "</p>" + (u == null ? "<p>登录后可报名参加</p>" : (u.activities.contains(a.getIntValue("activityId")) ? "<p>您已报名</p>" : "<p><a id=\"join\" href=\"" + link + "\">报名参加</a></p>")) + "</body></html>";
        }
    }

    private JSONObject activity(Object id) {
        JSONObject a = id instanceof JSONObject ? (JSONObject)id : filter("activities", x -> x.getIntValue("activityId") == ((Integer)id).intValue()).get(0);
        return a.clone().fluentPut("url", "/files/activity.html");
    }

    private JSONObject info(JSONObject n, User viewer) {
        return n.clone().fluentPut("commentCount", comments.stream().filter(c -> c.getIntValue("infoId") == n.getIntValue("infoId")).count()).fluentPut("isCollect", (viewer != null && viewer.collects.contains(n.getIntValue("infoId")) ? "0" : "1"));
    }

    private User newUser(String phone, String pwd, String nickName) {
        User u = new User();
        int id = ++nextId;
        u.info.fluentPut("userId", id).fluentPut("phone", phone).fluentPut("loginPwd", pwd).fluentPut("nickName", nickName).fluentPut("headImg", null).fluentPut("userThirds", new JSONArray());
        u.points = content.getIntValue("newUserPoints");
        u.pointRecords.add(record(u.points, u.points, "注册赠送"));
        users.put(id, u);
        for (JSONObject m : list("messages")) {
            message(u, m.getString("title"), m.getString("content"));
        }
        return u;
    }

    private String saveHead(User u, byte[] image) {
        String name = u.info.getIntValue("userId") + "_" + ++nextId + ".png";
        heads.put(name, image);
        u.info.put("headImg", ("/files/head/" + name));
        return "/files/head/" + name;
    }

    private void message(User u, String title, String text) {
        JSONObject m = new JSONObject(true).fluentPut("id", (++nextId)).fluentPut("title", title).fluentPut("content", text).fluentPut("addTime", System.currentTimeMillis()).fluentPut("isRead", "0");
        u.messages.add(m);
        messages.put(m.getIntValue("id"), m);
    }

    private JSONObject record(double amount, Integer points, String remarks) {
        return new JSONObject(true).fluentPut("amount", amount).fluentPut("points", points).fluentPut("remarks", remarks).fluentPut("addTime", System.currentTimeMillis());
    }

    private JSONObject third(Map<String, String> p, String nameKey) {
        return new JSONObject(true).fluentPut("thirdId", p.get("thirdId")).fluentPut("thirdType", p.get("thirdType")).fluentPut("thirdName", p.get(nameKey));
    }

    private User thirdOwner(String type, String id) {
        for (User u : users.values()) {
            for (Object t : u.info.getJSONArray("userThirds")) {
                if (!((JSONObject)t).getString("thirdType").equals(type) || !((JSONObject)t).getString("thirdId").equals(id)) continue;
                return u;
            }
        }
        return null;
    }

    private boolean useCode(String phone, String type, String code) {
        if (code == null || !code.equals(codes.get(phone + "#" + type))) {
            return false;
        }
        codes.remove(phone + "#" + type);
        return true;
    }

    private User byPhone(String phone) {
        return phone == null ? null : (User)users.values().stream().filter(u -> phone.equals(u.info.getString("phone"))).findFirst().orElse(null);
    }

    private JSONObject userInfo(User u) {
        return ok().fluentPut("userInfo", u.info);
    }

    private JSONObject news(int id) {
        return filter("news", n -> n.getIntValue("infoId") == id).stream().findFirst().orElse(null);
    }

    private JSONObject expert(int id) {
        return filter("experts", e -> e.getIntValue("expertId") == id).stream().findFirst().orElse(null);
    }

    private List<JSONObject> list(String name) {
        return (List<JSONObject>) (List<?>) content.getJSONArray(name);
    }

    private List<JSONObject> filter(String name, Predicate<JSONObject> which) {
        return list(name).stream().filter(which).collect(Collectors.toList());
    }

    private static LocalDate day(int offset) {
        return LocalDate.now(ZoneId.systemDefault()).plusDays(offset);
    }

    private static <T> List<T> reversed(Collection<T> items) {
        ArrayList<T> list = new ArrayList<T>(items);
        Collections.reverse(list);
        return list;
    }

    private static <T> List<T> page(List<T> items, Map<String, String> p) {
        int start = Math.min(Math.max(num(p, "start"), 0), items.size());
        int limit = p.containsKey("limit") ? num(p, "limit") : 10;
        return new ArrayList<T>(items.subList(start, Math.min(items.size(), start + Math.max(limit, 0))));
    }

    private static String fmt(double value) {
        return String.format("%.2f", value);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key));
        }
        catch (RuntimeException e) {
            return 0;
        }
    }

    private static double dbl(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(p.get(key));
        }
        catch (RuntimeException e) {
            return 0.0;
        }
    }

    private static JSONObject ok() {
        return new JSONObject(true).fluentPut("reCode", "0").fluentPut("reMsg", "成功");
    }

    private static JSONObject err(String message) {
        return new JSONObject(true).fluentPut("reCode", "1").fluentPut("reMsg", message);
    }

    static class User {
        final JSONObject info = new JSONObject(true);
        double balance;
        int points;
        final List<JSONObject> recharges = new ArrayList<JSONObject>();
        final List<JSONObject> balances = new ArrayList<JSONObject>();
        final List<JSONObject> pointRecords = new ArrayList<JSONObject>();
        final List<JSONObject> withdraws = new ArrayList<JSONObject>();
        final List<JSONObject> messages = new ArrayList<JSONObject>();
        final List<JSONObject> recommends = new ArrayList<JSONObject>();
        final Set<Integer> collects = new LinkedHashSet<Integer>();
        final Set<Integer> vips = new HashSet<Integer>();
        final Set<Integer> activities = new LinkedHashSet<Integer>();

        User() {
        }
    }
}
