package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app server's bank card paths ("userBank"): the user's cards for receiving
 * claims (BankCardInfo {id, bankName, bankNo, ifDefaultAccountNo}), one of them the default.
 */
final class BankApi {
    private BankApi() {
    }

    static void register(Server.Routes r) {
        r.add("userBank/findUserBanks", c -> J.array(cards(c)));
        r.add("userBank/findUserBankDft", c -> {
            for (JsonObject card : cards(c)) {
                if (J.intv(card, "ifDefaultAccountNo", 0) == 1) {
                    return card;
                }
            }
            throw new ApiError(ApiError.NO_DATA, "没有默认银行卡");
        });
        r.add("userBank/addUserBank", c -> {
            long me = c.userId();
            String bankName = c.required("bankName");
            String bankNo = c.required("bankNo").replace(" ", "");
            List<JsonObject> cards = cards(c);
            for (JsonObject card : cards) {
                if (bankNo.equals(J.str(card, "bankNo"))) {
                    throw new ApiError(ApiError.BAD_PARAMS, "该银行卡已添加");
                }
            }
            JsonObject card = new JsonObject();
            card.addProperty("userId", me);
            card.addProperty("bankName", bankName);
            card.addProperty("bankNo", bankNo);
            card.addProperty("ifDefaultAccountNo", 0);
            card.addProperty("createdOn", System.currentTimeMillis());
            c.store.table("bankCards").insert(card);
            // The first card, or one added as the default, becomes the default.
            if (c.intv("ifDefaultAccountNo", 0) == 1 || cards.isEmpty()) {
                makeDefault(c, card);
            }
            return J.str(card, "id");
        });
        r.add("userBank/deleteUserBank", c -> {
            JsonObject card = card(c, c.required("id"));
            c.store.table("bankCards").remove(J.str(card, "id"));
            List<JsonObject> left = cards(c);
            if (J.intv(card, "ifDefaultAccountNo", 0) == 1 && !left.isEmpty()) {
                makeDefault(c, left.get(0));
            }
            return J.str(card, "id");
        });
        r.add("userBank/updateUserBankDefault", c -> {
            JsonObject card = card(c, c.required("id"));
            if (c.intv("ifDefaultAccountNo", 1) == 1) {
                makeDefault(c, card);
            } else {
                card.addProperty("ifDefaultAccountNo", 0);
            }
            return J.str(card, "id");
        });
    }

    private static List<JsonObject> cards(Call c) throws ApiError {
        long me = c.userId();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject card : c.store.table("bankCards").all()) {
            if (J.lng(card, "userId", -1) == me) {
                out.add(card);
            }
        }
        return out;
    }

    private static JsonObject card(Call c, String id) throws ApiError {
        JsonObject card = c.store.table("bankCards").get(id);
        if (card == null || J.lng(card, "userId", -1) != c.userId()) {
            throw new ApiError(ApiError.NO_DATA, "银行卡不存在");
        }
        return card;
    }

    private static void makeDefault(Call c, JsonObject card) throws ApiError {
        for (JsonObject other : cards(c)) {
            other.addProperty("ifDefaultAccountNo", other == card ? 1 : 0);
        }
    }
}
