/*
 * Builds XML request content that groups calendar activities, as courtesy car entries, under a
 * courtesy_car_request element whose type attribute holds one of UPDATE, ADD or REMOVE. The
 * constructor prepares the request header and names the parser through the base class. Each
 * addCourtesyCarRequest call then finds or creates the matching request and its courtesy_cars
 * container on the shared request document, and appends one courtesy_car node built by
 * buildCourtesyCarNode. Entries are therefore added one activity at a time; buildRequest is not
 * part of that path.
 */
package org.obletec.availability.dataservice;

import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.category.CategoryDepository;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.xml.parsers.ParserConfigurationException;

import org.obletec.availability.ConnManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 *
 * Sent to the connections manager to add/update/remove courtesy car requests
 */
public class CourtesyCarClient extends AbstractAutoViewClient {

    public static String COURTESY_CAR_PARSER = "CourtesyCarXMLParser";
    public static String COURTESY_CAR_REQUEST_TAG = "courtesy_car_request";
    public static String UPDATE = "UPDATE_COURTESY_CAR";
    public static String ADD = "ADD_COURTESY_CAR";
    public static String REMOVE = "REMOVE_COURTESY_CAR";
    public static String COURTESY_CAR_TAG = "courtesy_car";
    public static String COURTESY_CARS_TAG = "courtesy_cars";
    public static String BOOKING_NO_TAG = "booking_number";
    public static String ACTIVITY_ID_TAG = "activity_id";
    public static String COURTESY_CAR_REG_TAG = "registration";
    public static String COURTESY_CAR_START_DATE_TAG = "start_date";
    public static String COURTESY_CAR_START_TIME_TAG = "start_time";
    public static String COURTESY_CAR_END_DATE_TAG = "end_date";
    public static String COURTESY_CAR_END_TIME_TAG = "end_time";

    public CourtesyCarClient(int iSessionId) {
        super(iSessionId);
        try {
            // The header is built once, here at construction, before any courtesy car entries are
            // added to the root element.
            buildRequestHeader();
        } catch (ParserConfigurationException ex) {
        }
        setParserName(COURTESY_CAR_PARSER);
    }

    /**
     * Scans only the root's direct children for a courtesy_car_request whose type attribute equals
     * requestType; if several match, the last one found is used. Calls with the same type share
     * one request, so two ADD calls give one ADD_COURTESY_CAR element holding two courtesy_car
     * nodes.
     */
    public void addCourtesyCarRequest(Activity activity, String requestType) {
        Element ccRequestElement = null;
        NodeList nodeList = getRootElement().getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            if (nodeList.item(i).getNodeName().equals(COURTESY_CAR_REQUEST_TAG)) {
                if (((Element) nodeList.item(i)).getAttribute("type").equals(requestType)) {
                    ccRequestElement = (Element) nodeList.item(i);
                }
            }
        }
        if (ccRequestElement == null) {
            ccRequestElement = getRequest().createElement(COURTESY_CAR_REQUEST_TAG);
            ccRequestElement.setAttribute("type", requestType);
        }
        // Under the DOM rules, appending a node that is already a child of the root moves it to
        // the end, so a found request is not duplicated.
        getRootElement().appendChild(ccRequestElement);
        Element courtesyCars = null;
        NodeList opList = ccRequestElement.getChildNodes();
        for (int x = 0; x < opList.getLength(); x++) {
            if (opList.item(x).getNodeName().equals(COURTESY_CARS_TAG)) {
                courtesyCars = (Element) opList.item(x);
            }
        }
        if (courtesyCars == null) {
            courtesyCars = getRequest().createElement(COURTESY_CARS_TAG);
        }
        courtesyCars.appendChild(buildCourtesyCarNode(activity));
        // Same reuse as above: an existing courtesy_cars element is moved to the end of its
        // parent, not copied.
        ccRequestElement.appendChild(courtesyCars);
    }

    //<courtesy_car>
    // <booking_number>xxxx</booking_number>
    //<activity_id>xxx</activity_id>
    //<registration>xxxxxxx</registration>
    //<start_date>dd/mm/yyyy</start_date>
    //<start_time>HH:mm:ss</start_time>
    //<end_date>dd/mm/yyyy</end_date>
    //<end_time>HH:mm:ss</end_time>
    //</courtesy_car>
    public Element buildCourtesyCarNode(Activity activity) {
        // Start and end are each split into a date field and a time field, using the default time
        // zone; a start at five past two in the afternoon gives a start_time of 14:05:00.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        Element courtesyCar = getRequest().createElement(COURTESY_CAR_TAG);
        Element bookingNo = getRequest().createElement(BOOKING_NO_TAG);
        Text bookingNoText = getRequest().createTextNode(activity.getProperty(ConnManager.BOOKING_NUMBER).toString());
        bookingNo.appendChild(bookingNoText);
        Element activityId = getRequest().createElement(ACTIVITY_ID_TAG);
        Text activityIdText = getRequest().createTextNode(activity.getID().toString());
        activityId.appendChild(activityIdText);
        Element ccReg = getRequest().createElement(COURTESY_CAR_REG_TAG);
        // The registration is the name of the activity's first category, so the activity needs at
        // least one category ID.
        Text ccRegText = getRequest().createTextNode(CategoryDepository.getCategory(activity.getCategoryIDs()[0]).getName());
        ccReg.appendChild(ccRegText);
        Element ccStartDate = getRequest().createElement(COURTESY_CAR_START_DATE_TAG);
        Text ccStartDateText = getRequest().createTextNode(dateFormat.format(activity.getDateRangeForReading().getStart().getTime()));
        ccStartDate.appendChild(ccStartDateText);
        Element ccStartTime = getRequest().createElement(COURTESY_CAR_START_TIME_TAG);
        Text ccStartTimeText = getRequest().createTextNode(timeFormat.format(activity.getDateRangeForReading().getStart().getTime()));
        ccStartTime.appendChild(ccStartTimeText);
        Element ccEndDate = getRequest().createElement(COURTESY_CAR_END_DATE_TAG);
        Text ccEndDateText = getRequest().createTextNode(dateFormat.format(activity.getDateRangeForReading().getEnd().getTime()));
        ccEndDate.appendChild(ccEndDateText);
        Element ccEndTime = getRequest().createElement(COURTESY_CAR_END_TIME_TAG);
        Text ccEndTimeText = getRequest().createTextNode(timeFormat.format(activity.getDateRangeForReading().getEnd().getTime()));
        ccEndTime.appendChild(ccEndTimeText);
        courtesyCar.appendChild(bookingNo);
        courtesyCar.appendChild(activityId);
        courtesyCar.appendChild(ccReg);
        courtesyCar.appendChild(ccStartDate);
        courtesyCar.appendChild(ccStartTime);
        courtesyCar.appendChild(ccEndDate);
        courtesyCar.appendChild(ccEndTime);
        return courtesyCar;
    }

    /**
     * Not supported by this client; requests are built with addCourtesyCarRequest
     */
    @Override
    public void buildRequest() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
