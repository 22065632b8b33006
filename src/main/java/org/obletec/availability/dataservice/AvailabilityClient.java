package org.obletec.availability.dataservice;

import java.text.SimpleDateFormat;

import javax.xml.parsers.ParserConfigurationException;

import org.obletec.availability.beans.OperationBean;
import org.obletec.availability.data.DataUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The class that sends requests for checking availability to the AutoServer.
 * <code>
 * <pre>
 *
 * // Get the session identifier of the client.
 * int clientSessionID = Session.getSession((HttpServletRequest)request).getSessionId();
 *
 * // Build the client
 * AvailabilityClient client = new AvailabilityClient(clientSessionID);
 *
 * // Initialize Operation bean.
 * OperationBean operationBean = new OperationBean();
 * Object[] categories = new Object[1];
 * categories[0] = "1";
 *
 * //set the categories to the operation bean.
 * operationBean.setCategoryIds(categories);
 *
 *
 * // Add the request to the client.
 * client.addOperationRequest(operationBean, null, false);
 *
 * // Send the operation request to AutoServer.
 * StandardResponse response = client.sendRequest();
 *
 * //get the availability response from AutoServer
 * AvailabilityResponse aResponse = new AvailabilityResponse(response);
 * </pre>
 * </code>
 *
 */
public class AvailabilityClient extends AbstractAutoViewClient {

    public final static String AVAILABILITY_PARSER = "AvailabilityXMLParser";
    public final static String UPDATE_OPERATION = "UPDATE_OPERATION";
    public final static String NO_UPDATE = "NO_UPDATE";
    public final static String ADD_OPERATION = "ADD_OPERATION";
    public final static String REMOVE_OPERATION = "REMOVE_OPERATION";
    public final static String AVAILABILITY_REQUEST_TAG = "availability_request";
    public final static String OPERATION_CAT_TAG = "operation_cat";
    public final static String OPERATIONS_TAG = "operations";
    public final static String OPERATION_TAG = "operation";
    public final static String OPERATION_ID_TAG = "operation_id";
    public final static String OPERATION_MECHANIC_TAG = "mechanic_id";
    public final static String BOOKING_NO_TAG = "booking_number";
    public final static String START_DATE_TAG = "start_date";
    public final static String START_TIME_TAG = "start_time";
    public final static String DURATION_TAG = "duration";
    public final static String ACTIVITY_ID_TAG = "activity_id";
    // One pair per client: SimpleDateFormat isn't safe to share between request threads.
    public final SimpleDateFormat NH_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
    public final SimpleDateFormat NH_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    /**
     * Initializes the client.
     * @param sessionId the client's sessionId.
     */
    public AvailabilityClient(int sessionId) {
        super(sessionId);
        try {
            // The header must exist before setParserName, because that method appends its parser
            // element to the request header.
            buildRequestHeader();
            setParserName(AVAILABILITY_PARSER);
        } catch (ParserConfigurationException ex) {
        }
    }

    /**
     * Adds a request in the current availability request
     * This method is of great importance because it builds individual requests of the same type;
     * either A = check if operation is available or schedule it ( cat them to preexisting schedule ), or
     * B = update an operation's revised service start or revised service end.
     *
     * @param bean The operation bean with all of the necessary data need.
     * @param requestType One of UPDATE_OPERATION, NO_UPDATE, ADD_OPERATION, REMOVE_OPERATION.
     * @param noUpdate Do not sen an update if scheduled for that operation.
     */
    public void addOperationRequest(OperationBean bean, String requestType, boolean noUpdate) throws ParserConfigurationException {
        // Check if the request has already been initialized. ( do not create 2 requests od the same type. )
        Element avRequestElement = null;
        // The last availability_request of the same type wins. A null requestType never equals an
        // attribute value, so it never matches and each such call adds a new element.
        NodeList nodeList = getRootElement().getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            if (nodeList.item(i).getNodeName().equals(AVAILABILITY_REQUEST_TAG) && ((Element) nodeList.item(i)).getAttribute(TYPE_ATTR).equals(requestType)) {
                avRequestElement = ((Element) nodeList.item(i));
            }
        }

        // When a matching element already exists, the noUpdate flag is ignored and the element
        // keeps whatever it had. In either case the element is appended to the root afterwards.
        // For an element already under the root, DOM appendChild moves it to the end instead of
        // duplicating it.
        if (avRequestElement == null) {
            avRequestElement = getRequest().createElement(AVAILABILITY_REQUEST_TAG);
            avRequestElement.setAttribute(TYPE_ATTR, requestType);
            if (noUpdate) {
                avRequestElement.setAttribute(NO_UPDATE, "true");
            }
        }
        // Global request established. Append it.
        getRootElement().appendChild(avRequestElement);

        // Check if operations node is already created.
        Element operations = null;
        NodeList opList = avRequestElement.getChildNodes();

        for (int x = 0; x < opList.getLength(); x++) {
            if (opList.item(x).getNodeName().equals(OPERATIONS_TAG)) {
                operations = ((Element) opList.item(x));
            }
        }

        // All operations of one request type share a single operations element. Each call adds
        // exactly one operation to it.
        if (operations == null) {
            operations = getRequest().createElement(OPERATIONS_TAG);
        }

        operations.appendChild(buildOperationNode(bean));
        avRequestElement.appendChild(operations);
    }

    /**
     * Adds a request in the current availability request This method is of great importance because it builds individual requests of the same type.
     * Use it if you want to set up an entirely custom operation tag. (Do not do it for nothing..)
     * @param requestType One of UPDATE_OPERATION, ADD_OPERATION, REMOVE_OPERATION.
     * @param noUpdate Do not sen an update if scheduled for that operation.
     */
    public void addOperationRequest(String requestType, boolean noUpdate) throws ParserConfigurationException {
        // Check if the request has already been initialized. ( do not create 2 requests od the same type. )
        Element avRequestElement = null;
        // This overload makes or reuses the availability_request the same way but adds no
        // operations element.
        NodeList nodeList = getRootElement().getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            if (nodeList.item(i).getNodeName().equals(AVAILABILITY_REQUEST_TAG) && ((Element) nodeList.item(i)).getAttribute(TYPE_ATTR).equals(requestType)) {
                avRequestElement = ((Element) nodeList.item(i));
            }
        }

        if (avRequestElement == null) {
            avRequestElement = getRequest().createElement(AVAILABILITY_REQUEST_TAG);
            avRequestElement.setAttribute(TYPE_ATTR, requestType);
            if (noUpdate) {
                avRequestElement.setAttribute(NO_UPDATE, "true");
            }
        }
        // Global request established. Append it.
        getRootElement().appendChild(avRequestElement);
    }

    /**
     * Preconditions: getDate() is non-null, getActivityIds() has at least one entry (only the
     * first is sent), and getCategoryIds() is non-null with entries whose toString is an integer.
     * The child elements are written in a fixed order, with the mechanic element, if any, last.
     */
    private Element buildOperationNode(OperationBean bean) {
        Element operation = getRequest().createElement(OPERATION_TAG);
        Element operationCat = getRequest().createElement(OPERATION_CAT_TAG);
        Text operationCatText = getRequest().createTextNode(bean.getCategory());
        operationCat.appendChild(operationCatText);

        Element bookingNo = getRequest().createElement(BOOKING_NO_TAG);
        Text bookingNoText = getRequest().createTextNode(Integer.toString(bean.getBookingNumber()));
        bookingNo.appendChild(bookingNoText);

        Element startDate = getRequest().createElement(START_DATE_TAG);
        // Date and time are taken from the same Calendar, split into "dd/MM/yyyy" and "HH:mm:ss".
        // Half past two in the afternoon becomes "14:30:00".
        Text startDateText = getRequest().createTextNode(NH_DATE_FORMAT.format(bean.getDate().getTime()));
        startDate.appendChild(startDateText);

        Element startTime = getRequest().createElement(START_TIME_TAG);
        Text startTimeText = getRequest().createTextNode(NH_TIME_FORMAT.format(bean.getDate().getTime()));
        startTime.appendChild(startTimeText);

        Element activityId = getRequest().createElement(ACTIVITY_ID_TAG);
        Text activityIdText = getRequest().createTextNode(bean.getActivityIds()[0].toString());
        activityId.appendChild(activityIdText);

        Element duration = getRequest().createElement(DURATION_TAG);
        // Float.toString uses no fixed width, so 1.5 is sent as "1.5", not "1.50".
        Text durationText = getRequest().createTextNode(Float.toString(DataUtil.round(bean.getDuration(), 2)));
        duration.appendChild(durationText);

        Element opId = getRequest().createElement(OPERATION_ID_TAG);
        // A CDATA section carries operation text containing < or & without escaping. CDATASection
        // is a subtype of Text, which is why the variable is typed as Text.
        Text opIdText = getRequest().createCDATASection(bean.getOperation());

        opId.appendChild(opIdText);

        operation.appendChild(operationCat);
        operation.appendChild(bookingNo);
        operation.appendChild(startDate);
        operation.appendChild(startTime);
        operation.appendChild(activityId);
        operation.appendChild(duration);
        operation.appendChild(opId);
        // Add the mechanic node of the first category that has a mechanic.

        for (int i = 0; i < bean.getCategoryIds().length; i++) {

            // A category id whose text is not an integer makes parseInt throw, and no operation
            // node is returned.
            String mechId = DataUtil.getMechanicId(Integer.parseInt(bean.getCategoryIds()[i].toString()));

            if (mechId != null) {
                Element opMech = getRequest().createElement(OPERATION_MECHANIC_TAG);
                Text mechText = getRequest().createTextNode(mechId);

                opMech.appendChild(mechText);
                operation.appendChild(opMech);
                // Setting i to the length ends the loop, so at most one mechanic element is added:
                // the one for the first category that has a mechanic.
                i = bean.getCategoryIds().length;
            }
        }

        return operation;
    }

    /**
     * Use this method if you want to provide request details directly with controls on the request architecture.
     */
    @Override
    public void buildRequest() {
        // This method always throws. Requests are assembled through addOperationRequest.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
