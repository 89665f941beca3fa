/*
 * Builds the question text for a practiced field of a data element, taking a localized template if
 * one exists and otherwise a generic question from the field's label. Placeholders in the text are
 * then filled with the element's field values.
 */
package com.torrevio.mobile.datasource;

import com.torrevio.mobile.CoreApplication;
import com.torrevio.mobile.strict.Utils;

public abstract class BaseDataSource implements DataSource {

    @Override
    public String getQuestion(CoreApplication<CoreField> application, CoreField field, Element data) {

        String messageKey = QUESTION_PREFIX + field.getName();

        // The resource name is QUESTION_PREFIX followed by the field name.
        int/*StringRes*/ resourceId = Utils.getStringIdentifier(application, messageKey);

        String message;

        // A positive id means a string resource with that name exists; otherwise a generic
        // question such as "What is the <label>?" is built from the field label in lower case.
        if (resourceId > 0) {
            message = application.getString(resourceId);
        } else {
            message = "What is the " + Utils.getFieldLabel(field, application).toLowerCase() + "?";
        }

        // Each ~fieldName~ placeholder is replaced by that field's value, taken as plain text.
        for (CoreField key : application.getDataFields()) {
            message = message.replace("~" + key.getName() + "~", data.getString(key));
        }

        return message;
    }
}
