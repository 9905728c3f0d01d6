/*
 * Builds a ScheduleItem by walking a DOM element that describes one scheduled survey question,
 * copying matched child elements into public fields. Only the schedule id and time, the nested
 * question id, category, type and text, and the regional text are read. Any element that is absent
 * leaves its field at the Java default: 0 for ints and null for strings and the date.
 */
package com.solmera.ngage.model.modelHelper;

import com.solmera.ngage.model.inboxModel.AnswerMapping;
import com.solmera.ngage.util.Helper;

import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScheduleItem {
    public int scheduleId;
    public Date scheduleTime;
    public int questionId;
    public int questionCategoryId;
    public String questionCategoryName;
    public int questionTypeId;
    public String questionType;
    public String questionText;
    public String questionTextReg;
    public AnswerMapping answerMapping;

    /**
     * Matches children by exact node name. Whitespace text nodes come back as "#text", so they
     * never match. If a name appears twice, the later value overwrites the earlier one.
     * Integer.parseInt throws NumberFormatException on empty or padded text such as " 5". That
     * exception, and anything Helper.todaysTime throws, leaves this method without returning an
     * item.
     */
    public static ScheduleItem parse(Element item) throws Exception {
        NodeList nodeList = item.getChildNodes();
        ScheduleItem scheduleItem = new ScheduleItem();
        for (int n = 0; n < nodeList.getLength(); n++) {
            Node node = nodeList.item(n);
            if (node.getNodeName().equals("scheduleId")) {
                scheduleItem.scheduleId = Integer.parseInt(node.getTextContent());
            }
            if (node.getNodeName().equals("scheduleTime")) {
                // The raw element text is passed to Helper.todaysTime, and its Date result is
                // stored as is.
                scheduleItem.scheduleTime = Helper.todaysTime(node.getTextContent());
            }
            if (node.getNodeName().equals("surveyQuestion")) {
                NodeList questionNl = node.getChildNodes();
                for (int i = 0; i < questionNl.getLength(); i++) {
                    Node questionNode = questionNl.item(i);
                    if (questionNode.getNodeName().equals("id")) {
                        scheduleItem.questionId = Integer.parseInt(questionNode.getTextContent());
                    }
                    // The category and type blocks share the child names "id" and "name", so each
                    // block is read in its own inner loop. This keeps one block's id from
                    // overwriting the other's.
                    if (questionNode.getNodeName().equals("surveyQuestionCategory")) {
                        NodeList categoryNl = questionNode.getChildNodes();
                        for (int j = 0; j < categoryNl.getLength(); j++) {
                            Node categoryNode = categoryNl.item(j);
                            if (categoryNode.getNodeName().equals("id")) {
                                scheduleItem.questionCategoryId = Integer.parseInt(categoryNode.getTextContent());
                            } else if (categoryNode.getNodeName().equals("name")) {
                                scheduleItem.questionCategoryName = categoryNode.getTextContent();
                            }
                        }
                    }
                    if (questionNode.getNodeName().equals("questionType")) {
                        NodeList questionTypeNl = questionNode.getChildNodes();
                        for (int j = 0; j < questionTypeNl.getLength(); j++) {
                            Node questionTypeNode = questionTypeNl.item(j);
                            if (questionTypeNode.getNodeName().equals("id")) {
                                scheduleItem.questionTypeId = Integer.parseInt(questionTypeNode.getTextContent());
                            } else if (questionTypeNode.getNodeName().equals("name")) {
                                scheduleItem.questionType = questionTypeNode.getTextContent();
                            }
                        }
                    }
                    // "value" is checked only inside surveyQuestion, so a "value" element directly
                    // under the item is ignored.
                    if (questionNode.getNodeName().equals("value")) {
                        scheduleItem.questionText = questionNode.getTextContent();
                    }
                }
            }
            // Unlike the question text, "valueRegional" is read as a direct child of the item, not
            // from inside surveyQuestion.
            if (node.getNodeName().equals("valueRegional")) {
                scheduleItem.questionTextReg = node.getTextContent();
            }
        }
        return scheduleItem;
    }
}
