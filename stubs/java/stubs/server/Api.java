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
            this.content = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String list : new String[]{"news", "subjects", "comments", "messages", "recommends"}) {
            for (JSONObject o : this.list(list)) {
                o.put("addTime", (System.currentTimeMillis() - (long)(o.getDoubleValue("hoursAgo") * 3600000.0)));
            }
        }
        for (JSONObject c : this.list("comments")) {
            this.comments.add(this.comment(0, c.getString("nickName"), c.containsKey("expertId") ? "expertId" : "infoId", c.getIntValue(c.containsKey("expertId") ? "expertId" : "infoId"), c.getString("content"), c));
        }
        for (JSONObject d : this.list("users")) {
            User u = this.newUser(d.getString("phone"), d.getString("loginPwd"), d.getString("nickName"));
            u.balance = d.getDoubleValue("balance");
            u.recharges.add(this.record(u.balance, null, "微信充值"));
            u.points += d.getIntValue("points");
            u.pointRecords.add(this.record(d.getIntValue("points"), d.getIntValue("points"), "活动奖励"));
            for (JSONObject r : this.list("recommends")) {
                u.recommends.add(r);
            }
        }
    }

    synchronized JSONObject call(String path, Map<String, String> p, Map<String, byte[]> files) {
        User u = this.users.get(Api.num(p, "userId"));
        if (path.matches("u(5|6|7|8|9|10|11|12|13|15|31|17|19|20|21|22|24|26)|i4|i6|i7|i10|s4|s6|s9|u23") && u == null) {
            return Api.err("请先登录");
        }
        String phone = p.get("phone");
        String type = p.get("type");
        switch (path) {
            case "u1": {
                User found = this.byPhone(phone);
                if (found == null) {
                    return Api.err("该手机号未注册");
                }
                if (!Objects.equals(found.info.getString("loginPwd"), p.get("loginPwd"))) {
                    return Api.err("密码错误");
                }
                return this.userInfo(found);
            }
            case "u2": {
                if (this.byPhone(phone) != null) {
                    return Api.err("该手机号已注册");
                }
                if (!this.useCode(phone, "0", p.get("code"))) {
                    return Api.err("验证码错误");
                }
                User created = this.newUser(phone, p.get("loginPwd"), p.get("nickName"));
                if (files.containsKey("imgFile")) {
                    this.saveHead(created, files.get("imgFile"));
                }
                return this.userInfo(created);
            }
            case "u3": {
                boolean known = this.byPhone(phone) != null;
                if (known == ("0".equals(type) || "3".equals(type))) {
                    return Api.err(known ? "该手机号已注册" : "该手机号未注册");
                }
                String code = String.format("%06d", this.random.nextInt(1000000));
                this.codes.put(phone + "#" + type, code);
                System.out.println("[SMS] to " + phone + " (type " + type + "): verification code " + code);
                return Api.ok();
            }
            case "u4": {
                User found = this.byPhone(phone);
                if (found == null) {
                    return Api.err("该手机号未注册");
                }
                if (!this.useCode(phone, "1", p.get("code"))) {
                    return Api.err("验证码错误");
                }
                found.info.put("loginPwd", p.get("newPwd"));
                return Api.ok();
            }
            case "u5": {
                if (!Objects.equals(u.info.getString("loginPwd"), p.get("loginPwd"))) {
                    return Api.err("原密码错误");
                }
                u.info.put("loginPwd", p.get("newPwd"));
                return Api.ok();
            }
            case "u6": {
                return phone != null && phone.equals(u.info.getString("phone")) && this.useCode(phone, "2", p.get("code")) ? Api.ok() : Api.err("验证码错误");
            }
            case "u7": {
                if (this.byPhone(phone) != null) {
                    return Api.err("该手机号已注册");
                }
                if (!this.useCode(phone, "3", p.get("code"))) {
                    return Api.err("验证码错误");
                }
                u.info.put("phone", phone);
                return Api.ok();
            }
            case "u8": {
                if (Api.empty(p.get("nickName"))) {
                    return Api.err("昵称不能为空");
                }
                u.info.put("nickName", p.get("nickName"));
                return this.userInfo(u);
            }
            case "u9": {
                if (!files.containsKey("imgFile")) {
                    return Api.err("没有收到图片");
                }
                return Api.ok().fluentPut("headImg", this.saveHead(u, files.get("imgFile")));
            }
            case "u10": {
                return Api.ok().fluentPut("collectList", Api.page(Api.reversed(u.collects).stream().map(id -> this.info(this.news((int)id), u)).collect(Collectors.toList()), p));
            }
            case "u11": {
                return this.pay(u, false, p.getOrDefault("payType", ""), Api.dbl(p, "amount"), "充值", () -> {
                    u.balance += Api.dbl(p, "amount");
                    u.recharges.add(this.record(Api.dbl(p, "amount"), null, "0".equals(p.get("payType")) ? "微信充值" : "支付宝充值"));
                });
            }
            case "u12": {
                double amount = Api.dbl(p, "amount");
                if (amount <= 0.0) {
                    return Api.err("请输入提现金额");
                }
                if (amount > u.balance) {
                    return Api.err("余额不足");
                }
                u.balance -= amount;
                u.withdraws.add(new JSONObject(true).fluentPut("withdrawId", (++this.nextId)).fluentPut("amount", amount).fluentPut("addTime", System.currentTimeMillis()).fluentPut("status", "0").fluentPut("account", p.get("alipay")));
                u.balances.add(this.record(-amount, null, "提现"));
                this.message(u, "提现申请已提交", "您申请提现" + amount + "元，正在处理中。");
                return Api.ok();
            }
            case "u13": {
                return Api.ok().fluentPut("withdrawList", Api.page(Api.reversed(u.withdraws), p));
            }
            case "u15": {
                return this.comments(c -> c.getIntValue("userId") == u.info.getIntValue("userId"), u, p, true);
            }
            case "u31": {
                return Api.ok().fluentPut("messageList", Api.page(Api.reversed(u.messages), p));
            }
            case "u32": {
                JSONObject m = this.messages.get(Api.num(p, "messageId"));
                if (m == null) {
                    return Api.err("消息不存在");
                }
                m.put("isRead", "1");
                return Api.ok();
            }
            case "u17": {
                return Api.ok().fluentPut("activityList", Api.page(Api.reversed(u.activities).stream().map(this::activity).collect(Collectors.toList()), p));
            }
            case "u18": {
                if (Api.empty(p.get("content"))) {
                    return Api.err("请填写反馈内容");
                }
                this.feedback.add(new JSONObject(true).fluentPut("phone", phone).fluentPut("content", p.get("content")).fluentPut("addTime", System.currentTimeMillis()));
                System.out.println("[feedback] " + phone + ": " + p.get("content"));
                return Api.ok();
            }
            case "u19": {
                return Api.ok().fluentPut("count", u.recommends.size()).fluentPut("points", (u.recommends.size() * this.content.getIntValue("recommendPoints"))).fluentPut("recommendList", Api.page(u.recommends, p));
            }
            case "u20": {
                return Api.ok().fluentPut("balanceList", Api.page(Api.reversed(u.recharges), p));
            }
            case "u21": {
                return Api.ok().fluentPut("balanceList", Api.page(Api.reversed(u.balances), p));
            }
            case "u22": {
                return Api.ok().fluentPut("balanceList", Api.page(Api.reversed(u.pointRecords), p));
            }
            case "u24": {
                return Api.ok().fluentPut("balance", u.balance).fluentPut("points", u.points);
            }
            case "u25": {
                User owner = this.thirdOwner(p.get("thirdType"), p.get("thirdId"));
                if (owner == null) {
                    owner = this.newUser(null, null, p.get("nickName"));
                    owner.info.put("headImg", p.get("headImg"));
                    owner.info.getJSONArray("userThirds").add(this.third(p, "nickName"));
                }
                owner.info.fluentPut("thirdId", p.get("thirdId")).fluentPut("thirdType", p.get("thirdType"));
                return this.userInfo(owner);
            }
            case "u26": {
                User owner = this.thirdOwner(p.get("thirdType"), p.get("thirdId"));
                if (owner != null && owner != u) {
                    return Api.err("该账号已绑定其他用户");
                }
                JSONArray thirds = u.info.getJSONArray("userThirds");
                thirds.removeIf(t -> ((JSONObject)t).getString("thirdType").equals(p.get("thirdType")));
                thirds.add(this.third(p, "thirdName"));
                return this.userInfo(u);
            }
            case "u27": {
                return Api.ok().fluentPut("adInfo", this.content.get("ad"));
            }
            case "u28": {
                String remarks = this.content.getJSONObject("statements").getString(type);
                return remarks == null ? Api.err("没有该声明") : Api.ok().fluentPut("remarks", remarks);
            }
            case "u29": {
                return Api.ok().fluentPut("versionInfo", this.content.get("version"));
            }
            case "u23": {
                if (Api.empty(p.get("name")) || Api.empty(phone)) {
                    return Api.err("请填写姓名和电话");
                }
                this.applications.add(new JSONObject(true).fluentPut("userId", Api.num(p, "userId")).fluentPut("name", p.get("name")).fluentPut("phone", phone).fluentPut("type", type).fluentPut("addTime", System.currentTimeMillis()));
                System.out.println("[invest] type " + type + " from " + p.get("name") + " " + phone);
                return Api.ok();
            }
            case "i1": {
                return Api.ok().fluentPut("channelList", this.content.get("channels"));
            }
            case "i2": {
                int channel = Api.num(p, "channelId");
                JSONObject r = Api.ok().fluentPut("bannerList", new ArrayList()).fluentPut("infoList", new ArrayList()).fluentPut("subjectList", new ArrayList()).fluentPut("activityList", new ArrayList());
                List<JSONObject> inChannel = this.list("news").stream().filter(n -> n.getIntValue("channelId") == channel).map(n -> this.info((JSONObject)n, u)).collect(Collectors.toList());
                if ("1".equals(type)) {
                    r.put("bannerList", inChannel.stream().filter(n -> n.getBooleanValue("banner")).collect(Collectors.toList()));
                }
                if ("1".equals(type) || "2".equals(type)) {
                    r.put("infoList", Api.page(inChannel, p));
                }
                if ("3".equals(type)) {
                    r.put("subjectList", Api.page(this.filter("subjects", s -> s.getIntValue("channelId") == channel), p));
                }
                if ("4".equals(type)) {
                    r.put("activityList", Api.page(this.filter("activities", a -> a.getIntValue("channelId") == channel).stream().map(this::activity).collect(Collectors.toList()), p));
                }
                return r;
            }
            case "i3": {
                JSONObject n2 = this.news(Api.num(p, "infoId"));
                if (n2 == null) {
                    return Api.err("资讯不存在");
                }
                return Api.ok().fluentPut("infoInfo", this.info(n2, u)).fluentPut("infoList", (n2.containsKey("related") ? n2.getJSONArray("related") : new JSONArray()).stream().map(id -> this.info(this.news((Integer)id), u)).collect(Collectors.toList()));
            }
            case "i4": {
                if (this.news(Api.num(p, "infoId")) == null) {
                    return Api.err("资讯不存在");
                }
                if (Api.empty(p.get("content"))) {
                    return Api.err("评论内容不能为空");
                }
                this.comments.add(this.comment(Api.num(p, "userId"), null, "infoId", Api.num(p, "infoId"), p.get("content"), null));
                return Api.ok();
            }
            case "i5": {
                return this.comments(c -> c.getIntValue("infoId") == Api.num(p, "infoId"), u, p, false);
            }
            case "i6": 
            case "i7": {
                if (this.news(Api.num(p, "infoId")) == null) {
                    return Api.err("资讯不存在");
                }
                if (path.equals("i6")) {
                    u.collects.add(Api.num(p, "infoId"));
                } else {
                    u.collects.remove(Api.num(p, "infoId"));
                }
                return Api.ok();
            }
            case "i9": {
                return Api.ok().fluentPut("infoList", Api.page(this.filter("news", n -> n.getIntValue("subjectId") == Api.num(p, "subjectId")).stream().map(n -> this.info((JSONObject)n, u)).collect(Collectors.toList()), p));
            }
            case "i10": {
                JSONObject c2 = this.comments.stream().filter(x -> x.getIntValue("commentId") == Api.num(p, "commentId")).findFirst().orElse(null);
                if (c2 == null) {
                    return Api.err("评论不存在");
                }
                Map cast = this.votes.computeIfAbsent(c2.getIntValue("commentId"), k -> new HashMap());
                if (cast.containsKey(Api.num(p, "userId"))) {
                    return Api.err("您已经评价过了");
                }
                boolean praise = "1".equals(type);
                cast.put(Api.num(p, "userId"), praise ? "2" : "3");
                c2.put(praise ? "praiseCount" : "despiseCount", (c2.getIntValue(praise ? "praiseCount" : "despiseCount") + 1));
                return Api.ok();
            }
            case "i8": {
                return Api.ok().fluentPut("calendarList", Api.page(this.list("calendar").stream().filter(c -> Objects.equals(type, c.getString("type")) && Api.day(c.getIntValue("day")).toString().equals(p.get("date"))).map(c -> c.clone().fluentPut("date", p.get("date"))).collect(Collectors.toList()), p));
            }
            case "s1": {
                return Api.ok().fluentPut("signalTypeList", this.content.get("signalTypes"));
            }
            case "s2": {
                return Api.ok().fluentPut("expertList", Api.page(this.filter("experts", e -> e.getIntValue("typeId") == Api.num(p, "signalTypeId")).stream().map(this::expert).collect(Collectors.toList()), p));
            }
            case "s7": {
                return this.expert(Api.num(p, "expertId")) == null ? Api.err("专家不存在") : Api.ok().fluentPut("expertList", Collections.singletonList(this.expert(this.expert(Api.num(p, "expertId")))));
            }
            case "s3": {
                return this.transactions(p);
            }
            case "s4": {
                if (!u.vips.contains(Api.num(p, "expertId"))) {
                    return Api.err("您还没有购买该专家的VIP");
                }
                return Api.ok().fluentPut("content", this.expert(Api.num(p, "expertId")).getString("guide"));
            }
            case "s5": {
                JSONObject e2 = this.expert(Api.num(p, "expertId"));
                if (e2 == null) {
                    return Api.err("专家不存在");
                }
                return Api.ok().fluentPut("priceList", this.list("vipPrices").stream().map(x -> x.clone().fluentPut("expertName", e2.getString("name"))).collect(Collectors.toList()));
            }
            case "s6": {
                JSONObject e3 = this.expert(Api.num(p, "expertId"));
                JSONObject price = this.filter("vipPrices", x -> x.getIntValue("priceId") == Api.num(p, "priceId")).stream().findFirst().orElse(null);
                if (e3 == null || price == null) {
                    return Api.err("价格不存在");
                }
                String what = e3.getString("name") + " " + price.getString("name") + "VIP";
                return this.pay(u, true, p.getOrDefault("payType", ""), price.getDoubleValue("price"), what, () -> {
                    u.vips.add(e3.getIntValue("expertId"));
                    this.message(u, "VIP购买成功", "您已购买" + what + "，可以查看VIP指导了。");
                });
            }
            case "s8": {
                return this.comments(c -> c.getIntValue("expertId") == Api.num(p, "expertId"), u, p, false);
            }
            case "s9": {
                if (this.expert(Api.num(p, "expertId")) == null) {
                    return Api.err("专家不存在");
                }
                if (Api.empty(p.get("content"))) {
                    return Api.err("评论内容不能为空");
                }
                this.comments.add(this.comment(Api.num(p, "userId"), null, "expertId", Api.num(p, "expertId"), p.get("content"), null));
                return Api.ok();
            }
        }
        return Api.err("未知接口 " + path);
    }

    private JSONObject pay(User u, boolean wallet, String payType, double price, String what, Runnable done) {
        if (price <= 0.0) {
            return Api.err("金额错误");
        }
        if (payType.equals("0") || payType.equals("1")) {
            if (!Billing.pay(payType.equals("0") ? "wechat" : "alipay", price, what)) {
                return Api.err("支付未完成");
            }
        } else if (payType.equals("2") && wallet) {
            if (u.balance < price) {
                return Api.err("余额不足");
            }
            u.balance -= price;
            u.balances.add(this.record(-price, null, what));
        } else if (payType.equals("3") && wallet) {
            int cost = (int)Math.ceil(price * (double)this.content.getIntValue("pointsPerYuan"));
            if (u.points < cost) {
                return Api.err("积分不足");
            }
            u.points -= cost;
            u.pointRecords.add(this.record(-cost, -cost, what));
        } else {
            return Api.err("不支持的支付方式");
        }
        done.run();
        return Api.ok();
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
                    return Api.err("日期格式错误");
                }
            }
        }
        List<JSONObject> all = this.trades(Api.num(p, "expertId"));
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
        return Api.ok().fluentPut("transactionList", Api.page(range, p)).fluentPut("balance", Api.fmt(balance)).fluentPut("closedTrade", Api.fmt(closed)).fluentPut("credit", "0.00").fluentPut("deposit", Api.fmt(deposit)).fluentPut("withdrawal", Api.fmt(withdrawal));
    }

    private List<JSONObject> trades(int expertId) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss");
        LocalDateTime midnight = LocalDate.now().atStartOfDay();
        long seconds = Duration.between(midnight, LocalDateTime.now()).getSeconds();
        return this.filter("transactions", t -> t.getIntValue("expertId") == expertId).stream().sorted(Comparator.comparingInt((JSONObject t) -> -t.getIntValue("daysAgo")).thenComparing(t -> t.getString("ticket"))).map(t -> {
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
        for (JSONObject t : this.trades(e.getIntValue("expertId"))) {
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
        return e.clone().fluentPut("totalNetProfit", Api.fmt(gross + loss)).fluentPut("grossProfit", Api.fmt(gross)).fluentPut("grossLoss", Api.fmt(loss)).fluentPut("profitFactor", Api.fmt(loss == 0.0 ? 0.0 : gross / -loss)).fluentPut("expectedPayoff", Api.fmt(n == 0 ? 0.0 : (gross + loss) / (double)n)).fluentPut("absoluteDrawdown", Api.fmt(Math.abs(low))).fluentPut("maximalDrawdown", Api.fmt(drawdown)).fluentPut("relativeDrawdown", (Api.fmt(relative) + "%")).fluentPut("totalTrades", String.valueOf(n)).fluentPut("shortPositions", String.valueOf(shorts)).fluentPut("longPositions", String.valueOf(n - shorts)).fluentPut("profitTrades", String.valueOf(wins)).fluentPut("lossTrades", String.valueOf(losses)).fluentPut("largestProfitTrade", Api.fmt(best)).fluentPut("largestLossTrade", Api.fmt(worst)).fluentPut("averageProfitTrade", Api.fmt(wins == 0 ? 0.0 : gross / (double)wins)).fluentPut("averageLossTrade", Api.fmt(losses == 0 ? 0.0 : loss / (double)losses)).fluentPut("maximumConsecutiveWins", String.valueOf(mostWins)).fluentPut("maximumConsecutiveLosses", String.valueOf(mostLosses)).fluentPut("maximalConsecutiveProfit", Api.fmt(bestRun)).fluentPut("maximalConsecutiveLoss", Api.fmt(worstRun)).fluentPut("averageConsecutiveWins", String.valueOf(winRuns == 0 ? 0 : wins / winRuns)).fluentPut("averageConsecutiveLosses", String.valueOf(lossRuns == 0 ? 0 : losses / lossRuns));
    }

    private JSONObject comments(Predicate<JSONObject> which, User viewer, Map<String, String> p, boolean titled) {
        ArrayList<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c2 : this.comments) {
            if (!which.test(c2)) continue;
            User author = this.users.get(c2.getIntValue("userId"));
            JSONObject news = this.news(c2.getIntValue("infoId"));
            JSONObject expert = this.expert(c2.getIntValue("expertId"));
            found.add(c2.clone().fluentPut("nickName", (author != null ? author.info.getString("nickName") : c2.getString("nickName"))).fluentPut("headImg", (author != null ? author.info.getString("headImg") : c2.getString("headImg"))).fluentPut("title", !titled ? null : (news != null ? news.getString("title") : (expert != null ? expert.getString("name") : null))).fluentPut("isPraise", (viewer == null ? "1" : this.votes.getOrDefault(c2.getIntValue("commentId"), Collections.emptyMap()).getOrDefault(viewer.info.getIntValue("userId"), "1"))));
        }
        found.sort(Comparator.comparingLong(c -> -c.getLongValue("addTime")));
        List<JSONObject> hot = Api.num(p, "start") > 0 ? new ArrayList<>() : found.stream().filter(c -> c.getIntValue("praiseCount") > 0).sorted(Comparator.comparingInt(c -> -c.getIntValue("praiseCount"))).limit(3L).collect(Collectors.toList());
        return Api.ok().fluentPut("commentList", Api.page(found, p)).fluentPut("hotList", hot);
    }

    private JSONObject comment(int userId, String nickName, String on, int id, String text, JSONObject seed) {
        return new JSONObject(true).fluentPut("commentId", (++this.nextId)).fluentPut(on, id).fluentPut("userId", userId).fluentPut("nickName", nickName).fluentPut("headImg", seed != null ? seed.getString("headImg") : null).fluentPut("content", text).fluentPut("addTime", (seed != null ? seed.getLongValue("addTime") : System.currentTimeMillis())).fluentPut("praiseCount", (seed != null ? seed.getIntValue("praiseCount") : 0)).fluentPut("despiseCount", (seed != null ? seed.getIntValue("despiseCount") : 0));
    }

    /*
     * WARNING - Removed try catching itself - possible behaviour change.
     */
    String activityPage(Map<String, String> q) {
        Api api = this;
        synchronized (api) {
            JSONObject a = this.filter("activities", x -> x.getIntValue("activityId") == Api.num(q, "activityId")).stream().findFirst().orElse(null);
            if (a == null) {
                return "<html><body><p>活动不存在</p></body></html>";
            }
            User u = this.users.get(Api.num(q, "userId"));
            if (u != null && q.containsKey("join")) {
                u.activities.add(a.getIntValue("activityId"));
            }
            String link = "activity.html?activityId=" + a.getIntValue("activityId") + "&userId=" + Api.num(q, "userId") + "&join=1";
            return "<html><head><meta charset=\"utf-8\"><title>" + a.getString("name") + "</title></head><body><h2>" + a.getString("name") + "</h2><img src=\"" + a.getString("coverImg") + "\" width=\"100%\"/><p>" + a.getString("description") + "</p>" + (u == null ? "<p>登录后可报名参加</p>" : (u.activities.contains(a.getIntValue("activityId")) ? "<p>您已报名</p>" : "<p><a id=\"join\" href=\"" + link + "\">报名参加</a></p>")) + "</body></html>";
        }
    }

    private JSONObject activity(Object id) {
        JSONObject a = id instanceof JSONObject ? (JSONObject)id : this.filter("activities", x -> x.getIntValue("activityId") == ((Integer)id).intValue()).get(0);
        return a.clone().fluentPut("url", "/files/activity.html");
    }

    private JSONObject info(JSONObject n, User viewer) {
        return n.clone().fluentPut("commentCount", this.comments.stream().filter(c -> c.getIntValue("infoId") == n.getIntValue("infoId")).count()).fluentPut("isCollect", (viewer != null && viewer.collects.contains(n.getIntValue("infoId")) ? "0" : "1"));
    }

    private User newUser(String phone, String pwd, String nickName) {
        User u = new User();
        int id = ++this.nextId;
        u.info.fluentPut("userId", id).fluentPut("phone", phone).fluentPut("loginPwd", pwd).fluentPut("nickName", nickName).fluentPut("headImg", null).fluentPut("userThirds", new JSONArray());
        u.points = this.content.getIntValue("newUserPoints");
        u.pointRecords.add(this.record(u.points, u.points, "注册赠送"));
        this.users.put(id, u);
        for (JSONObject m : this.list("messages")) {
            this.message(u, m.getString("title"), m.getString("content"));
        }
        return u;
    }

    private String saveHead(User u, byte[] image) {
        String name = u.info.getIntValue("userId") + "_" + ++this.nextId + ".png";
        this.heads.put(name, image);
        u.info.put("headImg", ("/files/head/" + name));
        return "/files/head/" + name;
    }

    private void message(User u, String title, String text) {
        JSONObject m = new JSONObject(true).fluentPut("id", (++this.nextId)).fluentPut("title", title).fluentPut("content", text).fluentPut("addTime", System.currentTimeMillis()).fluentPut("isRead", "0");
        u.messages.add(m);
        this.messages.put(m.getIntValue("id"), m);
    }

    private JSONObject record(double amount, Integer points, String remarks) {
        return new JSONObject(true).fluentPut("amount", amount).fluentPut("points", points).fluentPut("remarks", remarks).fluentPut("addTime", System.currentTimeMillis());
    }

    private JSONObject third(Map<String, String> p, String nameKey) {
        return new JSONObject(true).fluentPut("thirdId", p.get("thirdId")).fluentPut("thirdType", p.get("thirdType")).fluentPut("thirdName", p.get(nameKey));
    }

    private User thirdOwner(String type, String id) {
        for (User u : this.users.values()) {
            for (Object t : u.info.getJSONArray("userThirds")) {
                if (!((JSONObject)t).getString("thirdType").equals(type) || !((JSONObject)t).getString("thirdId").equals(id)) continue;
                return u;
            }
        }
        return null;
    }

    private boolean useCode(String phone, String type, String code) {
        if (code == null || !code.equals(this.codes.get(phone + "#" + type))) {
            return false;
        }
        this.codes.remove(phone + "#" + type);
        return true;
    }

    private User byPhone(String phone) {
        return phone == null ? null : (User)this.users.values().stream().filter(u -> phone.equals(u.info.getString("phone"))).findFirst().orElse(null);
    }

    private JSONObject userInfo(User u) {
        return Api.ok().fluentPut("userInfo", u.info);
    }

    private JSONObject news(int id) {
        return this.filter("news", n -> n.getIntValue("infoId") == id).stream().findFirst().orElse(null);
    }

    private JSONObject expert(int id) {
        return this.filter("experts", e -> e.getIntValue("expertId") == id).stream().findFirst().orElse(null);
    }

    private List<JSONObject> list(String name) {
        return (List<JSONObject>) (List<?>) this.content.getJSONArray(name);
    }

    private List<JSONObject> filter(String name, Predicate<JSONObject> which) {
        return this.list(name).stream().filter(which).collect(Collectors.toList());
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
        int start = Math.min(Math.max(Api.num(p, "start"), 0), items.size());
        int limit = p.containsKey("limit") ? Api.num(p, "limit") : 10;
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
