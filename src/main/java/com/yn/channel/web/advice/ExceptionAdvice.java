/*
 * Turns exceptions thrown from Spring MVC controllers into JSON error responses. Each handler
 * method matches one exception type and fills an ExceptionDTO with a message, an error detail, the
 * request URI and status 400. It returns that DTO in a bad-request ResponseEntity. The handlers
 * share no state, and Spring picks the handler whose exception type fits the thrown exception
 * best.
 */
package com.yn.channel.web.advice;

import com.alibaba.fastjson.JSON;
import com.yn.channel.common.exception.BusinessException;
import com.yn.supplier.external.api.exception.ExceptionDTO;
import com.yn.supplier.external.api.exception.YnacErrorException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.ConstraintViolationException;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.model.ConcurrencyException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * 异常处理
 *
 */
@ControllerAdvice
public class ExceptionAdvice {

    /**
     * 参数校验异常处理
     *
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity handleMethodArgumentNotValidException(MethodArgumentNotValidException e,
                                                                HttpServletRequest request,
                                                                HttpServletResponse response) {
        // Collects field errors as a map from field name to default message; the capacity 4 is
        // only an initial size. When one field has several errors, put keeps the last, so two
        // errors on "mobile" leave one entry.
        Map<String, String> errorMap = new HashMap<>(4);
        e.getBindingResult().getFieldErrors().forEach(fieldError -> errorMap.put(fieldError.getField(), fieldError.getDefaultMessage()));
        ExceptionDTO dto = new ExceptionDTO();
        dto.setMessage("非法的参数");
        // The map goes into error as a JSON string, e.g. {"mobile":"..."}, not as a nested object.
        dto.setError(JSON.toJSONString(errorMap));
        dto.setPath(request.getRequestURI());
        dto.setStatus(HttpStatus.BAD_REQUEST.value());
        return ResponseEntity.badRequest().body(dto);
    }

    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(ConstraintViolationException.class)
    public ResponseEntity handleConstraintViolationException(ConstraintViolationException e,
                                                                HttpServletRequest request,
                                                                HttpServletResponse response) {

        ExceptionDTO dto = new ExceptionDTO();
        dto.setMessage("非法的参数");
        dto.setError(e.toString());
        dto.setPath(request.getRequestURI());
        dto.setStatus(HttpStatus.BAD_REQUEST.value());
        return ResponseEntity.badRequest().body(dto);
    }

    /**
     * 非法参数异常处理
     *
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(IllegalArgumentException.class)
    public ResponseEntity handleIllegalArgumentException(IllegalArgumentException e,
                                                         HttpServletRequest request,
                                                         HttpServletResponse response) {
        ExceptionDTO dto = new ExceptionDTO();
        // The exception's own message is shown to the client and error holds a fixed label, the
        // reverse of the two validation handlers above.
        dto.setMessage(e.getMessage());
        dto.setError("参数异常");
        dto.setPath(request.getRequestURI());
        dto.setStatus(HttpStatus.BAD_REQUEST.value());
        return ResponseEntity.badRequest().body(dto);
    }

    /**
     * 唯一性异常处理
     *
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(ConcurrencyException.class)
    public ResponseEntity handleConcurrencyException(ConcurrencyException e,
                                                     HttpServletRequest request,
                                                     HttpServletResponse response) {
        ExceptionDTO dto = new ExceptionDTO();
        // Only the message text tells a duplicate aggregate id apart from other concurrency
        // failures. A message containing "already inserted" maps to the duplicate-id text and
        // anything else to the retry text. StringUtils.contains returns false for a null message,
        // so that case takes the retry branch.
        if (StringUtils.contains(e.getMessage(), "already inserted")) {
            dto.setMessage("Id已存在");
        } else {
            dto.setMessage("数据已过时,请重试");
        }
        // The raw Axon message is kept in error for diagnosis, while message holds the short text
        // chosen above.
        dto.setError(e.getMessage());
        dto.setPath(request.getRequestURI());
        dto.setStatus(HttpStatus.BAD_REQUEST.value());
        return ResponseEntity.badRequest().body(dto);
    }

    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ExceptionHandler(BusinessException.class)
    public ResponseEntity handleBusinessException(BusinessException e,
                                                         HttpServletRequest request,
                                                         HttpServletResponse response) {
        ExceptionDTO dto = new ExceptionDTO();
        // Both message and error carry the business message, so a client reading either field sees
        // the same text.
        dto.setMessage(e.getMessage());
        dto.setError(e.getMessage());
        dto.setPath(request.getRequestURI());
        dto.setStatus(HttpStatus.BAD_REQUEST.value());
        return ResponseEntity.badRequest().body(dto);
    }


    /**
     * The annotation names no type, so Spring takes YnacErrorException from the parameter.
     * Whatever the annotations say, the client gets the 400 status of the returned bad-request
     * entity.
     */
    @ExceptionHandler
    @ResponseBody
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    ResponseEntity handleException(YnacErrorException e,
                                   HttpServletRequest request,
                                   HttpServletResponse response) {
        // The message must have the form code#text: "X1#bad input" gives code "X1" and message
        // "bad input". Text after a second '#' is dropped. Without any '#', index 1 is out of
        // range and this handler itself throws.
        String[] codeAndMessage = e.getMessage().split("#");
        ExceptionDTO dto = new ExceptionDTO();
        dto.setMessage(codeAndMessage[1]);
        dto.setError(e.toString());
        dto.setPath(request.getRequestURI());
        dto.setStatus(HttpStatus.BAD_REQUEST.value());
        dto.setCode(codeAndMessage[0]);
        return ResponseEntity.badRequest().body(dto);
    }

}
