package com.lanvalix.fsc.destiny.datatransfer.data;

import com.lanvalix.fsc.destiny.datatransfer.enums.ObjectType;
import com.lanvalix.fsc.destiny.datatransfer.enums.TransferField;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Transfer object for a student (StudentPersonal) or a teacher (StaffPersonal).
 */
@XmlRootElement(name = "Patron")
public class Patron extends DataObject {

    private static final long serialVersionUID = 1L;

    private Object[][] fields = {
            {TransferField.IS_TEACHER, Patron.class, "teacher"} };

    private boolean teacher;

    public Patron() {
        this(false);
    }

    public Patron(boolean teacher) {
        this.teacher = teacher;
        setObjectType(teacher ? ObjectType.STAFFPERSONAL : ObjectType.STUDENTPERSONAL);
    }

    @Override
    public Object[][] getTransferFields() {
        return fields;
    }

    public boolean isTeacher() {
        return teacher;
    }
}
