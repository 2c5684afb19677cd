/*
 * Keeps a contractor's workplace health-and-safety cards in step with issue documents; the cards
 * are held as a JSON array on the current document's contractor. Each card is matched to an
 * article by its group and size refs. Read helpers combine the card's remaining quantity and
 * next-issue date with the workplace schedule table and the sum of quantities already issued, to
 * decide how many pieces may still be issued. initContractorWHS and syncContractorWHSList prepare
 * the cards, saving base date and quantity with the counter at zero. customerSetWHS then moves a
 * card forward per issued item, and customerRevertWHS steps it back, restoring the base values
 * once the counter returns to zero.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ContractorModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSWorkplaceModel;

/**
 * Holds only static members; every card lookup goes through DocumentContext.getContractor(), so
 * results follow whichever contractor is current at the moment of the call.
 */
public final class WHSContext
{
    private final static String TAG = WHSContext.class.getSimpleName();

    // Tagi dla listy BHP w danych kontrahenta
    private final static String tag_whsGroupRef             = "BHP_GRUPA_PK";
    private final static String tag_whsSizeRef              = "BHP_ROZMIAR_PK";
    private final static String tag_count                   = "LICZNIK"; // Liczba dokumentów wydań w obrębie bieżącego dokumentu
    private final static String tag_dateBySchedule          = "DATA_NASTEPNE_WYDANIE";
    /**
     * Base values are copies taken when the list is synced or initialised; customerRevertWHS
     * restores date and quantity from them when the counter drops back to zero.
     */
    private final static String tag_BaseDateBySchedule      = "BAZOWA_DATA_NASTEPNE_WYDANIE";
    private final static String tag_quantityBySchedule      = "ILOSC_POZOSTALA";
    private final static String tag_BaseQuantityBySchedule  = "BAZOWA_ILOSC_POZOSTALA";

    /**
     * Group refs are read with optLong, so a card without one contributes 0. Two cards give for
     * example "(63,75)", and an empty list gives null rather than "()". A JSONException stops the
     * loop and returns the refs collected up to that point.
     */
    public static String buildContractorWHSGroupsRefs()
    {
        // Utworzenie stringa z listą referencji grup HHP przypisanych konktraktowi
        // Ma postać: (63,75,76,81,115)

        StringBuilder refs = new StringBuilder();

        try
        {
            JSONArray list = DocumentContext.getContractor().getWorkplaceHealthAndSafety();
            int size = list.length();
            for (int index = 0; index < size; index++)
            {
                JSONObject item = list.getJSONObject(index);
                refs.append(refs.length() == 0 ? "" : ",").append(item.optLong(tag_whsGroupRef));
            }
        }
        catch (JSONException e)
        {};

        return refs.length() == 0 ? null : "(" + refs + ")";
    }

  //------------------------------------------------------------------------------------------------

    public static JSONObject getContractorWHSCard(ArticleHeaderModel model)
    {
        // Pobranie karty HHP kontraktora odpowiadającej indeksowi itemCard.
        // Jeśli grupa i rozmiar nie odpowiadają karcie HHP - wartość null

        long whsGroupRef = model.getWhsGroupRef();
        long whsSizeRef = model.getWhsSizeRef();
        JSONArray list = DocumentContext.getContractor().getWorkplaceHealthAndSafety();
        int size = list.length();
        for (int index = 0; index < size; index++)
        {
            try
            {
                JSONObject item = list.getJSONObject(index);
                // Missing keys default to 0, so an article whose group and size refs are both 0
                // matches a card that lacks them. The first matching card is returned, and a card
                // that cannot be read is skipped.
                if (
                        (whsGroupRef == item.optLong(tag_whsGroupRef, 0)) &&
                        (whsSizeRef == item.optLong(tag_whsSizeRef, 0))
                   )
                {
                    return item;
                }
            }
            catch (Exception e) {};
        }
        return null;
    }

  //------------------------------------------------------------------------------------------------

    private static Calendar getNextDateByWHSCard(ArticleHeaderModel model)
    {
        // Pobranie daty następnego wydania odpowiadającej indeksowi itemCard
        // Jeśli grupa i rozmiar nie odpowiadają karcie HHP - wartość null

        Calendar nextDate = null;

        JSONObject whsCard = getContractorWHSCard(model);
        if (whsCard != null)
        {
            nextDate = PwskUtils.toCalendar(whsCard.optString(tag_dateBySchedule, ""));
        }
        // A date is returned only on a WHS document and only while it is still after the current
        // moment. A past, missing or unparseable date gives null, which getContractorQuantityLeft
        // treats as no card limit.
        return DocumentContext.isWHSDocument() &&
                  (nextDate != null) &&
                  Calendar.getInstance().before(nextDate) ?  nextDate : null;
    }

  //------------------------------------------------------------------------------------------------

    private static BigDecimal getQuantityByWHSCard(ArticleHeaderModel model)
    {
        // Pobranie wartości wskazującej ile sztuk pozostało
        // - wartość dotyczy odpowiedniej karty dla indeksu itemCard. Jeśli nie ma
        // karty dla grupy i rozmiaru - wartość zerowa

        JSONObject whsCard = getContractorWHSCard(model);
        // Outside a WHS document, or without a matching card, the string "0" is parsed and gives
        // zero; a stored negative value is returned unchanged.
        return PwskUtils.toBigDecimal(DocumentContext.isWHSDocument() && whsCard != null ?
                   whsCard.optString(tag_quantityBySchedule, "0") : "0");
    }

  //------------------------------------------------------------------------------------------------

   /*
   Określa czy liczba pozostałych sztuk jest < 0, co jest miarą możliwości
   przydzielania HHP poza harmonogramem

   wartość < 0 -> przydzielanie poza harmonogramem
   >= 0        -> nie przydzielaj
    */
    public static boolean isQuantityOverSchedule(ArticleHeaderModel model)
    {
        return getQuantityByWHSCard(model).compareTo(new BigDecimal("0")) < 0;
    }

  //------------------------------------------------------------------------------------------------

  // Oddaje ilość sztuk danego HHP do tej pory nie wydanych zgodnie z harmonogramem
    private static BigDecimal getContractorQuantityAvailable(ArticleHeaderModel model)
    {
        JSONObject whsCard = getContractorWHSCard(model);
        // Returns the schedule maximum minus what the contractor was already issued in the group,
        // floored at zero. Max 4 with 1 issued gives 3; max 4 with 5 issued gives 0 rather than
        // -1. The result is zero outside a WHS document or without a matching card.
        return DocumentContext.isWHSDocument() && (whsCard != null) ?
               getWorkplaceWHSQuantityMax(model).subtract(getContractorWHSQuantityIssued(model)).max(BigDecimal.ZERO) : BigDecimal.ZERO;
    }

  //------------------------------------------------------------------------------------------------

  // Oddaje pozostałą ilość HHP danego indeksu
    // Przy uprawnieniu do wydawania poza harmonogramem - ilość możliwa, jeśli nie to:
    // minimum z ilości pozostałej wg karty HHP oraz ilości możliwej, o ile data następnego
    // wydania jeszcze nie nadeszła

    public static BigDecimal getContractorQuantityLeft(ArticleHeaderModel model)
    {
        BigDecimal quantity = getContractorQuantityAvailable(model);
        // With the over-schedule permission only the schedule-based availability counts.
        // Otherwise, while the card's next date is still ahead, the card's remaining quantity also
        // caps it: available 3 and card remaining 1 give 1. A negative card quantity makes the
        // result negative.
        if (!UserContext.getPermission().isWHSOverSchedule())
        {
            Calendar nextDate = getNextDateByWHSCard(model);
            BigDecimal quantityleft = getQuantityByWHSCard(model);
            if (nextDate != null) quantity = quantity.min(quantityleft);
        }
        return quantity;
    }

  //------------------------------------------------------------------------------------------------

  // Ilość HHP wg harmonogramu dla zadanej grupy HHP na stanowisku kontrahenta

    public static BigDecimal getWorkplaceWHSQuantityMax(ArticleHeaderModel model)
    {
        BigDecimal quantity = BigDecimal.ZERO;
        long whsGroupRef = model.getWhsGroupRef();
        // A group ref of 0, or no matching card, skips the query. Otherwise the quantity comes
        // from the first whs_workplaces row for the contractor's workplace and this group, and no
        // row gives zero.
        if (whsGroupRef != 0 && getContractorWHSCard(model) != null)
        {
            String sql = "select whsw_quantity from whs_workplaces where (whsw_pwsk_ref=?) and (whsw_group_ref=?)";
            String[] where = { Long.toString(DocumentContext.getContractor().getWorkplaceRef()), Long.toString(whsGroupRef)};
            try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, sql, where))
            {
                quantity = cursor.moveToFirst() ? PwskUtils.toBigDecimal(cursor.getString(0)) : BigDecimal.ZERO;
            }
        }
        return quantity;
    }

  //------------------------------------------------------------------------------------------------

  // Ilość wydanych HHP wg dokumentów wydań dla zadanej grupy HHP

    private static BigDecimal getContractorWHSQuantityIssued(ArticleHeaderModel model)
    {
        BigDecimal quantity = BigDecimal.ZERO;
        if ((model.getWhsGroupRef() != 0) && getContractorWHSCard(model) != null)
        {
            // Follows each outside quantity to its warehouse quantity, card item and card header,
            // and sums the rows whose header has this group for the current contractor. Sizes are
            // not filtered, so issues of every size in the group add up. SQLite's total() yields
            // 0.0 rather than NULL when nothing matches, so an empty match still returns a numeric
            // string.
            String sql = "select total(qo_quantity) from quantities_outside " +
                         "left join quantities_warehouse on (qw_pwsk_ref=qo_quantity_warehouse) " +
                         "left join tool_card_details on (tcd_pwsk_ref=qw_card_item) " +
                         "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                         "where (qo_contractor=?) and (tch_whs_group_ref=?)";
            String[] where = { DocumentContext.getContractor().getPwskRefString(), Long.toString(model.getWhsGroupRef())};
            try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, sql, where))
            {
                return cursor.moveToFirst() ? PwskUtils.toBigDecimal(cursor.getString(0)) : BigDecimal.ZERO;
            }
        }
        return quantity;
    }

  //------------------------------------------------------------------------------------------------

    public static int customerRevertWHS(SQLiteDatabase db, DocumentItemModel item)
    {
        // Reverses the effect of customerSetWHS for one document item. It returns 1 on success, or
        // 0 when a card update writes no row or any step throws. With no matching card nothing
        // changes and 1 is returned.
        ArticleHeaderModel model = item.getDocItemCardMaster();

        long whsGroupRef = model.getWhsGroupRef();
        long whsSizeRef = model.getWhsSizeRef();

        JSONArray list = DocumentContext.getContractor().getWorkplaceHealthAndSafety();
        // Every card matching both group and size is updated, not only the first, and each change
        // is written back at once.
        for (int index = 0; index < list.length(); index++)
        {
            try
            {
                // Szukam dopasowania grupy i rozmiaru HHP do danych w kolektorze
                JSONObject whsCard = list.getJSONObject(index);
                boolean captureWHSGrp = whsGroupRef == whsCard.optLong(tag_whsGroupRef, 0);
                boolean captureWHSSize = whsSizeRef == whsCard.optLong(tag_whsSizeRef, 0);

                if (!captureWHSGrp || !captureWHSSize) continue;

                // Dokument wydania o liczniku 0 oznacza wg harmonogramu
                int count = Math.max(0, whsCard.optInt(tag_count, 0) - 1);
                // The counter counts issues within the current document and is floored at zero.
                // From 1 it falls to 0 and the base date and quantity saved at sync are restored:
                // a base quantity of 2 comes back as 2 whatever the issues did. From 3 it falls to
                // 2 and only the item's quantity is added back to the remaining amount. Missing
                // base values make getString throw, which ends the method with 0.
                if (count == 0)                             // Dokument wg harmonogramu
                {
                    whsCard.put(tag_dateBySchedule, whsCard.getString(tag_BaseDateBySchedule));
                    whsCard.put(tag_quantityBySchedule, PwskUtils.toBigDecimal(whsCard.getString(tag_BaseQuantityBySchedule)));
                }
                else                                        // Dokument poza harmonogramem
                {
                    // The current remaining value is read through getQuantityByWHSCard, which
                    // gives zero outside a WHS document, so the stored sum then equals the item
                    // quantity alone.
                    whsCard.put(tag_quantityBySchedule, getQuantityByWHSCard(model).add(item.getQuantity()));
                }

                whsCard.put(tag_count, count);
                // The modified list is set on the contractor and then persisted with updateWHS. A
                // result below 1 ends the method with 0, while cards handled earlier in the loop
                // stay written.
                DocumentContext.getContractor().setWorkplaceHealthAndSafety(list);
                if (DocumentContext.getContractor().updateWHS(db) < 1) return 0;
            }
            catch (Exception e)
            {
                PwskTracer.logDebug(TAG, "WHS revert: " + PwskUtils.getExceptionMessage(e));
                return 0;
            }
        }
        return 1;
    }

  //------------------------------------------------------------------------------------------------

    public static int customerSetWHS(SQLiteDatabase db, DocumentItemModel item)
    {
        // Aktualizacja karty HHP kontrahenta odpowiadającej indeksowi itemCard

        ArticleHeaderModel model = item.getDocItemCardMaster();

        // Records one issue of the item against each matching card. The counter goes up, the next
        // date moves to today plus the schedule frequency in months, and the item quantity is
        // subtracted from the remaining amount. Return values and the write-back follow
        // customerRevertWHS.
        long whsGroupRef = model.getWhsGroupRef();
        long whsSizeRef = model.getWhsSizeRef();

        JSONArray list = DocumentContext.getContractor().getWorkplaceHealthAndSafety();
        for (int index = 0; index < list.length(); index++)
        {
            try
            {
                // Szukam dopasowania grupy i rozmiaru HHP do danych w kolektorze
                JSONObject whsCard = list.getJSONObject(index);
                boolean captureWHSGrp = whsGroupRef == whsCard.optLong(tag_whsGroupRef, 0);
                boolean captureWHSSize = whsSizeRef == whsCard.optLong(tag_whsSizeRef, 0);

                if (!captureWHSGrp || !captureWHSSize) continue;

                // Dokument wydania o liczniku 0 oznacza wg harmonogramu
                int count = whsCard.optInt(tag_count, 0) + 1;

                // With a frequency of 6, an issue made in March gives a next date in September of
                // the same year, stored as a dd.MM.yyyy string.
                Calendar nexDate = Calendar.getInstance();
                long workplaceRef = DocumentContext.getContractor().getWorkplaceRef();
                String sqlSchedule = "select * from whs_workplaces where (whsw_pwsk_ref=?) and (whsw_group_ref=?)";
                String where[] = { Long.toString(workplaceRef), Long.toString(whsGroupRef)};
                WHSWorkplaceModel data = new WHSWorkplaceModel(sqlSchedule, where);
                // Uwzględnienie harmonogramu
                nexDate.add(Calendar.MONTH, data.getFrequency());

                whsCard.put(tag_dateBySchedule, PwskUtils.formatCalendar(nexDate, "dd.MM.yyyy"));
                // A remaining amount of 2 with an item quantity of 3 becomes -1, after which
                // isQuantityOverSchedule reports true for this card.
                whsCard.put(tag_quantityBySchedule, getQuantityByWHSCard(model).subtract(item.getQuantity()));

                whsCard.put(tag_count, count);
                DocumentContext.getContractor().setWorkplaceHealthAndSafety(list);
                if (DocumentContext.getContractor().updateWHS(db) < 1) return 0;
            }
            catch (Exception e)
            {
                PwskTracer.logDebug(TAG, "WHS set: " + PwskUtils.getExceptionMessage(e));
                return 0;
            }
        }
        return 1;
    }

  //------------------------------------------------------------------------------------------------

    public static void syncContractorWHSList(JSONArray newList)
    {
        // Dane dostosowywane są do obrębu bieżącego dokumentu

        for (int index = 0; index < newList.length(); index++)
        {
            try
            {
                // The passed list is changed in place. The counter is reset and the current next
                // date and remaining quantity are copied into the base fields, so reverting every
                // issue of this document returns the card to exactly these values. A card that
                // fails is logged and the remaining cards are still processed.
                JSONObject whsCard = newList.getJSONObject(index);
                whsCard.put(tag_count, 0); // Ramy bieżącego dokumentu
                whsCard.put(tag_BaseDateBySchedule, whsCard.optString(tag_dateBySchedule, ""));
                whsCard.put(tag_BaseQuantityBySchedule, PwskUtils.toBigDecimal(whsCard.optString(tag_quantityBySchedule, "0")));
            }
            catch (Exception e)
            {
                PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
            }
        }
    }

  //------------------------------------------------------------------------------------------------

    public static void initContractorWHS(SQLiteDatabase db, ContractorModel contractor)
    {
        JSONArray list = contractor.getWorkplaceHealthAndSafety();
        for (int index = 0; index < list.length(); index++)
        {
            try
            {
                JSONObject whsCard = list.getJSONObject(index);
                // Jeśli brak daty lub data zachodzi dzisiaj lub wcześniej - wydanie wg harmonogramu
                Calendar nexDate = PwskUtils.toCalendar(whsCard.optString(tag_dateBySchedule, ""));
                // Only cards whose next date is missing, unreadable or not after the current
                // moment are renewed; cards with a later date are left untouched.
                if ((nexDate != null) && Calendar.getInstance().before(nexDate)) continue;

                String sqlSchedule = "select * from whs_workplaces where (whsw_pwsk_ref=?) and (whsw_group_ref=?)";
                String where[] = { Long.toString(contractor.getWorkplaceRef()), Long.toString(whsCard.optLong(tag_whsGroupRef, 0))};
                WHSWorkplaceModel data = new WHSWorkplaceModel(sqlSchedule, where);
                // A card whose group has no schedule row for the contractor's workplace keeps its
                // old values.
                if (data.isNullPwskRef()) continue;

                // Zgodnie z czasem częstotliwością wydania wg harmonogramu
                nexDate = Calendar.getInstance();
                // The renewed card gets today plus the frequency as next date, the schedule
                // quantity as both current and base value, and a zero counter. updateWHS runs
                // after each renewed card without its result being checked, and any exception is
                // logged before the loop continues.
                nexDate.add(Calendar.MONTH, data.getFrequency());
                String next = PwskUtils.formatCalendar(nexDate, "dd.MM.yyyy");

                whsCard.put(tag_dateBySchedule, next);
                whsCard.put(tag_BaseDateBySchedule, next);
                BigDecimal quantity = data.getQuantity();
                whsCard.put(tag_quantityBySchedule, quantity);
                whsCard.put(tag_BaseQuantityBySchedule, quantity);
                whsCard.put(tag_count, 0);
                contractor.updateWHS(db);
            }
            catch (Exception e)
            {
                PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
            }
        }
    }
}
