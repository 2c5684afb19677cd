/*
 * Builds one document line (DocumentItemModel) for a tool card being added to the current
 * document, taking every setting from the static DocumentContext state, which must be prepared
 * before the call. When verification applies, the tool's status, access lists and expired or
 * missing terms are collected into text buffers and written onto the item as blockade,
 * access-denied and warning flags with descriptions. The item then gets its quantity, status,
 * price, counters and locations. A switch on the document type sets the source side and may add a
 * quantity row to the database through insertIfNotExists.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.toolroom.QuantityContext;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomUtils;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ContractorModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentModel;
import pl.com.rennemex.android.pwsk.toolroom.model.QuantityInsideModel;
import pl.com.rennemex.android.pwsk.toolroom.model.QuantityOutsideModel;
import pl.com.rennemex.android.pwsk.toolroom.model.StatusModel;
import pl.com.rennemex.android.pwsk.toolroom.model.TermModel;

public final class Translator {

    private final static String TAG = "Translator";


    /**
     * Date-unit terms pass the stored term data to hasExpired unchanged. Other terms treat the
     * data as a number and subtract the card's counter before passing it on as a string: data
     * "500" with counter 120 is checked as "380".
     */
    private static boolean hasTermExpired(TermModel term, ArticleDetailsModel card, String termData) {
        if (term.isUnitDate()) {
            return term.hasExpired(true, termData);
        } else {
            return term.hasExpired(true, Integer.toString(
                    PwskUtils.toInteger(termData) - card.getCounter()));
        }
    }

    /**
     * Only ever sets flags to true and fills their descriptions, so an item that passes every
     * check is left as it was. The flags are set from the card's status, the contractor's access,
     * the card's own terms and the terms the card requires of the contractor.
     */
    private static void checkArticleAndAnnotateAnyIssue(Context context, ContractorModel contractor,
                                                        ArticleCardModel articleCard, DocumentItemModel documentItem) {

        ArticleDetailsModel cardItem = articleCard.getCardItem();
        ArticleHeaderModel cardMaster = articleCard.getCardMaster();

        // Status w kartotece narzedzia

        StatusModel toolStatus = new StatusModel(cardItem.getStatusPwskRef());

        // A blockade is recorded only when the status reference is present and that status reports
        // a blockade. The description is the status text plus the blockade label, ending with a
        // line separator.
        if (!toolStatus.isNullPwskRef()) {

            if (toolStatus.isBlockade()) {

                documentItem.setStatusBlockade(true);
                documentItem.setStatusBlockadeDescription(
                        toolStatus.toString()
                                + " (" + context.getString(R.string.blockade_label) + ")" + System.lineSeparator());
            }
        }

        // Uprawnienia dostepu

        StringBuilder accessDeniedBuffer = new StringBuilder();

        // Each of the four access lists is checked on its own. An empty list means no restriction
        // for that dimension. A non-empty list must contain the contractor's matching reference.
        // Each failed list appends one labelled line, so several reasons can build up in the
        // buffer.
        if (DocumentContext.isToolAccessCheckRequired()) {
            JSONArray definitionArray;

            definitionArray = articleCard.getCardMaster().getAccessContractor();
            if (definitionArray.length() > 0) {
                if (!PwskUtils.isMember(definitionArray, contractor.getPwskRef())) {
                    accessDeniedBuffer.append(context.getString(R.string.access_denied_contractor_label));
                    accessDeniedBuffer.append(": ");
                    accessDeniedBuffer.append(contractor);
                    accessDeniedBuffer.append(System.lineSeparator());
                }
            }

            definitionArray = articleCard.getCardMaster().getAccessContractorGroup();
            if (definitionArray.length() > 0) {
                if (!PwskUtils.isMember(definitionArray, contractor.getGroupRef())) {
                    accessDeniedBuffer.append(context.getString(R.string.access_denied_group_label));
                    accessDeniedBuffer.append(": ");
                    accessDeniedBuffer.append(contractor.getGroupRef());
                    accessDeniedBuffer.append(System.lineSeparator());
                }
            }

            definitionArray = articleCard.getCardMaster().getAccessWorkplace();
            if (definitionArray.length() > 0) {
                if (!PwskUtils.isMember(definitionArray, contractor.getWorkplaceRef())) {
                    accessDeniedBuffer.append(context.getString(R.string.access_denied_work_place_label));
                    accessDeniedBuffer.append(": ");
                    accessDeniedBuffer.append(contractor.getWorkplaceRef());
                    accessDeniedBuffer.append(System.lineSeparator());
                }
            }

            definitionArray = articleCard.getCardMaster().getAccessDepartment();
            if (definitionArray.length() > 0) {
                if (!PwskUtils.isMember(definitionArray, contractor.getDepartmentRef())) {
                    accessDeniedBuffer.append(context.getString(R.string.access_denied_department_label));
                    accessDeniedBuffer.append(": ");
                    accessDeniedBuffer.append(contractor.getDepartmentRef());
                    accessDeniedBuffer.append(System.lineSeparator());
                }
            }
        }

        // Access is marked as denied only when at least one list failed. This can happen only
        // while the access check is enabled.
        if (!accessDeniedBuffer.toString().isEmpty()) {

            documentItem.setAccessDenied(true);
            documentItem.setAccessDeniedDescription(accessDeniedBuffer.toString());
        }

        // This label is passed to every getInfo call as its second argument, alongside the term
        // data.
        String termDataEmpty = context.getString(R.string.term_empty_title);
        StringBuilder termBlockadeBuffer = new StringBuilder();
        StringBuilder termWarningBuffer = new StringBuilder();

        // Przeterminowane terminy w kartotece narzedzia

        JSONArray jsonTermArray = cardItem.getTerms();

        // Each element is a JSON object whose TERMIN_PK selects the term definition and whose
        // TERMIN_DATA holds the stored value. A missing key gives 0 for the reference and a
        // default for the data.
        if (jsonTermArray.length() > 0) {

            for (int i = 0; i < jsonTermArray.length(); i++) {

                // The try sits inside the loop, so one faulty entry does not stop the others. Its
                // exception message is added as a warning, never as a blockade.
                try {

                    JSONObject jsonTerm = jsonTermArray.getJSONObject(i);

                    long pwskRef = jsonTerm.optLong("TERMIN_PK", 0);
                    String data = jsonTerm.optString("TERMIN_DATA");

                    TermModel term = new TermModel(pwskRef);

                    if (!term.isNullPwskRef()) {

                        // Only expired terms with a present reference are reported. UI type 2 goes
                        // to the blockade text and any other type to the warning text. Each entry
                        // is preceded by a line separator, so a non-empty buffer starts with one.
                        if (hasTermExpired(term, cardItem, data)) {

                            // UI type 2 marks a blocking term
                            if (term.getUiType() == 2) {

                                termBlockadeBuffer.append(System.lineSeparator());
                                termBlockadeBuffer.append(term.getInfo(data, termDataEmpty));

                            } else {

                                termWarningBuffer.append(System.lineSeparator());
                                termWarningBuffer.append(term.getInfo(data, termDataEmpty));
                            }
                        }
                    }

                } catch (Exception e) {

                    PwskTracer.logDebug(TAG, e.toString());
                    termWarningBuffer.append(System.lineSeparator());
                    termWarningBuffer.append(PwskUtils.getExceptionMessage(e));
                }

            }
        }

        // Przeterminowane terminy nakladane na pracownika

        if (!contractor.isNullPwskRef()) {

            // Contractor terms are checked only when the contractor has a reference. This array
            // holds plain term references, read with optLong(i), which the card requires the
            // contractor to hold.
            JSONArray jsonMasterTermArray = cardMaster.getContractorTerms();

            if (jsonMasterTermArray.length() > 0) {

                JSONArray jsonContractorTermArray = contractor.getTerms();

                for (int i = 0; i < jsonMasterTermArray.length(); i++) {

                    try {

                        long termRef = jsonMasterTermArray.optLong(i, 0);

                        TermModel term = new TermModel(termRef);

                        boolean found = false;

                        // Scans all of the contractor's terms for the required reference. If there
                        // are duplicate entries, each one is evaluated and may add its own line.
                        for (int j = 0; j < jsonContractorTermArray.length(); j++) {

                            JSONObject jsonContractorTerm = jsonContractorTermArray.getJSONObject(j);

                            if (termRef == jsonContractorTerm.optLong("TERMIN_PK", 0)) {

                                String data = jsonContractorTerm.optString("TERMIN_DATA");

                                // found is set on any reference match, even when the term
                                // definition is absent and nothing is reported. This stops the
                                // "not held" branch below from firing for that term.
                                if (!term.isNullPwskRef()) {

                                    if (hasTermExpired(term, cardItem, data)) {

                                        if (term.getUiType() == 2) {

                                            termBlockadeBuffer.append(System.lineSeparator());
                                            termBlockadeBuffer.append(term.getInfo(data, termDataEmpty));

                                        } else {

                                            termWarningBuffer.append(System.lineSeparator());
                                            termWarningBuffer.append(term.getInfo(data, termDataEmpty));
                                        }
                                    }
                                }

                                found = true;
                            }
                        }

                        // A required term the contractor does not hold at all is reported whatever
                        // its expiry, with null data. It is a blockade for UI type 2 and a warning
                        // otherwise.
                        if (!found) {

                            if (term.getUiType() == 2) {

                                termBlockadeBuffer.append(System.lineSeparator());
                                termBlockadeBuffer.append(term.getInfo(null, termDataEmpty));

                            } else {

                                termWarningBuffer.append(System.lineSeparator());
                                termWarningBuffer.append(term.getInfo(null, termDataEmpty));
                            }
                        }

                    } catch (Exception e) {
                        // Unlike the card-term loop, a failure here is rethrown. The whole
                        // annotation aborts, and the item is not returned to the caller.
                        throw new RuntimeException(e);
                    }

                }
            }
        }

        // The blockade and warning flags are set only when their buffers gained text. An empty
        // term list therefore leaves both flags untouched.
        if (!termBlockadeBuffer.toString().isEmpty()) {

            documentItem.setTermBlockade(true);
            documentItem.setTermBlockadeDescription(termBlockadeBuffer.toString());
        }

        if (!termWarningBuffer.toString().isEmpty()) {

            documentItem.setTermWarning(true);
            documentItem.setTermWarningDescription(termWarningBuffer.toString());
        }

    }

    // INTERFACE

    public static DocumentItemModel toolToDocumentItem(Context context,
                                                       SQLiteDatabase db,
                                                       DocumentModel document,
                                                       ArticleCardModel articleCard) {

        // Creates a fresh item linked to the document and to the card's warehouse quantity. It
        // then fills the item in a fixed order: checks, quantity, other fields, then document-type
        // routing. The result is returned to the caller.
        DocumentItemModel documentItem = new DocumentItemModel();
        documentItem.setDocumentPwskRef(document.getPwskRef());
        documentItem.setQuantityWarehouseRef(articleCard.getQuantityWarehouse().getPwskRef());

        // warunkowa walidacja narzedzia

        ContractorModel contractor = DocumentContext.getContractor();

        // The checks are skipped entirely when the document does not require verification, or when
        // the contractor may issue blocked items. Such items never carry any of the issue flags
        // set above.
        if (DocumentContext.isToolVerificationRequired() && !contractor.canIssueBlockedItems()) {

            checkArticleAndAnnotateAnyIssue(context, contractor, articleCard, documentItem);
        }

        // uzupelnianie pozycji dokumentu

        documentItem.setKitBagRef(articleCard.getToolKitBagRef());

        // The starting quantity is one piece, capped by what is available: available 3.5 gives 1,
        // available 0.25 gives 0.25, and available 0 gives 0.
        BigDecimal maxQuantity = QuantityContext.getArticleCardAvailableQuantity(articleCard);
        documentItem.setQuantity(BigDecimal.ONE.min(maxQuantity));

        // skonczone ze stanem narzedzia juz teraz

        if (DocumentContext.isToolsSimpleReturn()
                || documentItem.isResolutionPending()
                || documentItem.isProblem()) {

            // This runs after the annotation step, so any flags that step set are visible to these
            // checks. Simple-return documents always start at zero quantity. The type-specific
            // code below can change the quantity again only in the ML case, where it also sets
            // zero.
            documentItem.setQuantity(BigDecimal.ZERO);
        }

        StatusModel status = articleCard.getToolStatus();

        // When the card carries no tool status, the document's default status is used.
        documentItem.setStatusRef(status.isNullPwskRef()
                ? DocumentContext.defaultStatusRef()
                : status.getPwskRef());

        // The card's last price is copied only when the price is editable and the last-price
        // setting is on. Otherwise the price starts at zero.
        documentItem.setPrice(
                DocumentContext.isPriceEditable() && ToolroomUtils.isUseLastPrice(context)
                        ? articleCard.getCardItem().getPrice()
                        : BigDecimal.ZERO);

        documentItem.setReturnDate(articleCard.getReturnDate());

        documentItem.setNotes("");

        // Liquidation is preset only when the document fixes it and the item itself allows it.
        // Whatever the outcome, the warehouse's default disposal reason is filled in below.
        documentItem.setLiquidate(
                DocumentContext.isLiquidationFixed()
                        && documentItem.isLiquidationAllowed()
        );

        documentItem.setLiquidateReasonRef(UserContext.getWarehouse().getDisposalReasonDefaultRef());

        // Counter and base counter start equal, both taken from the card's counter.
        documentItem.setCounter(articleCard.getCardItem().getCounter());
        documentItem.setBaseCounter(articleCard.getCardItem().getCounter());

        // uzupelnienie strony Z/DO & zapisanie bazy

        // Domyślnie lokalizowane z magazynu danego artykułu - nie modyfikuj bez weryfikacji!

        documentItem.setSourceLocationRef(DocumentContext.defaultSourceLocationRef());

        // Domyślna docelowa lokalizacja dla dokumentów, które modyfikują stan ilościowy narzędzi

        documentItem.setDestinationLocationRef(DocumentContext.getLocationDestinationRef());

        // Each case overwrites the source defaults set above. Document types not listed keep the
        // default source location, the destination from the context and no source contractor
        // references. Each insertIfNotExists call writes a quantity row only if a matching one is
        // not already present.
        int documentType = DocumentContext.getDocumentType();
        switch (documentType) {

            //  RM - Przyjecie narzedzi (tylko) do narzedziowni

            case ToolroomConstant.DOCUMENT_TYPE_PRZ: {
                // The source side is copied from the card's outside-quantity record. An
                // outside-quantity row is then ensured for the document's contractor, place, order
                // and cost center, with the card's outside location and kit bag.
                documentItem.setSourceContractorRef(articleCard.getQuantityOutside().getContractorRef());
                documentItem.setSourcePlaceRef(articleCard.getQuantityOutside().getPlaceRef());
                documentItem.setSourceOrderRef(articleCard.getQuantityOutside().getOrderRef());
                documentItem.setSourceCostCenterRef(articleCard.getQuantityOutside().getCostCenterRef());
                documentItem.setSourceLocationRef(articleCard.getQuantityOutside().getLocationRef());

                QuantityOutsideModel quantityOutside = new QuantityOutsideModel();
                quantityOutside.setQuantityWarehouseRef(articleCard.getQuantityWarehouse().getPwskRef());
                quantityOutside.setLocationRef(articleCard.getQuantityOutside().getLocationRef());
                quantityOutside.setKitBagRef(articleCard.getToolKitBagRef());
                quantityOutside.setContractorRef(document.getContractorRef());
                quantityOutside.setPlaceRef(document.getPlaceRef());
                quantityOutside.setOrderRef(document.getOrderRef());
                quantityOutside.setCostCenterRef(document.getCostCenterRef());
                quantityOutside.insertIfNotExists(db, true);

                break;
            }

            //  RW - Wydanie narzedzi (tylko) do pracownika

            case ToolroomConstant.DOCUMENT_TYPE_RW: {
                documentItem.setSourceLocationRef(articleCard.getQuantityInside().getLocationRef());

                QuantityOutsideModel quantityOutside = new QuantityOutsideModel();
                quantityOutside.setQuantityWarehouseRef(articleCard.getQuantityWarehouse().getPwskRef());
                // For this type the outside row uses location -2, not a location from the card.
                // The item's source becomes the document's own contractor, place, order and cost
                // center.
                quantityOutside.setLocationRef(-2L);
                quantityOutside.setKitBagRef(articleCard.getToolKitBagRef());
                quantityOutside.setContractorRef(document.getContractorRef());
                quantityOutside.setPlaceRef(document.getPlaceRef());
                quantityOutside.setOrderRef(document.getOrderRef());
                quantityOutside.setCostCenterRef(document.getCostCenterRef());
                quantityOutside.insertIfNotExists(db, true);

                documentItem.setSourceContractorRef(document.getContractorRef());
                documentItem.setSourcePlaceRef(document.getPlaceRef());
                documentItem.setSourceOrderRef(document.getOrderRef());
                documentItem.setSourceCostCenterRef(document.getCostCenterRef());
                break;
            }

            //  ZW - Narzedzia ze stanow niezapisanych na pracowniku

            case ToolroomConstant.DOCUMENT_TYPE_ZWS: // Saldo ujemne
            // Both document types share this branch. The source comes from the card's outside
            // record, and an inside-quantity row with location -1 is ensured for the card's
            // warehouse quantity.
            case ToolroomConstant.DOCUMENT_TYPE_ZW: {
                documentItem.setSourceContractorRef(articleCard.getQuantityOutside().getContractorRef());
                documentItem.setSourcePlaceRef(articleCard.getQuantityOutside().getPlaceRef());
                documentItem.setSourceOrderRef(articleCard.getQuantityOutside().getOrderRef());
                documentItem.setSourceCostCenterRef(articleCard.getQuantityOutside().getCostCenterRef());
                documentItem.setSourceLocationRef(articleCard.getQuantityOutside().getLocationRef());

                QuantityInsideModel quantityInside = new QuantityInsideModel();
                quantityInside.setQuantityWarehouseRef(articleCard.getQuantityWarehouse().getPwskRef());
                quantityInside.setLocationRef(-1L);
                quantityInside.insertIfNotExists(db, true);
                break;
            }

            // PW - Zwrot narzedzia z pracownika do narzedziowni

            case ToolroomConstant.DOCUMENT_TYPE_PZ: {
                // The kit bag is cleared and the source location set to -1. This matches the
                // location of the inside-quantity row ensured just below.
                documentItem.setKitBagRef(0L);
                documentItem.setSourceLocationRef(-1L);

                QuantityInsideModel quantityInside = new QuantityInsideModel();
                quantityInside.setQuantityWarehouseRef(articleCard.getQuantityWarehouse().getPwskRef());
                quantityInside.setLocationRef(-1L);
                quantityInside.insertIfNotExists(db, true);

                break;
            }

            // Integracja - Narzedzia przekazywane do systemu

            case ToolroomConstant.DOCUMENT_TYPE_LT: {
                // Only the source location changes, taken from the card's inside-quantity record.
                // No database row is written.
                documentItem.setSourceLocationRef(articleCard.getQuantityInside().getLocationRef());
                break;
            }

            // Integracja - Narzedzia poza ewidencja narzedziowni

            case ToolroomConstant.DOCUMENT_TYPE_RWZ: {
                // Same as the previous case: the source location comes from the inside record, and
                // nothing is inserted.
                documentItem.setSourceLocationRef(articleCard.getQuantityInside().getLocationRef());
                break;
            }

            // RI

            case ToolroomConstant.DOCUMENT_TYPE_MMM: {
                // Only the source location is switched to the card's inside location.
                documentItem.setSourceLocationRef(articleCard.getQuantityInside().getLocationRef());
                break;
            }

            // TRI

            case ToolroomConstant.DOCUMENT_TYPE_ML: {

                documentItem.setSourceLocationRef(articleCard.getQuantityInside().getLocationRef());

                // A move whose source and destination locations are equal is emptied. The
                // destination is reset to 0 and the quantity to zero, so the line moves nothing
                // until it is edited.
                if (documentItem.getSourceLocationRef() == documentItem.getDestinationLocationRef()) {

                    documentItem.setDestinationLocationRef(0L);
                    documentItem.setQuantity(BigDecimal.ZERO);
                    break;
                }
                break;
            }

        }

        // The item is returned to the caller. Only the quantity rows in the switch above are
        // written to the database here.
        return documentItem;
    }

}
