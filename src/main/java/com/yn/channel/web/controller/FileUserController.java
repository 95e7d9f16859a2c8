/*
 * Serves the current user's file records and stores uploaded images. Every lookup first combines
 * its own condition with withTenantIdAndScopeIds from the base controller, so reads, updates and
 * deletes only reach records that match the caller's tenant and scope condition. An upload picks a
 * storage backend from fileUploadModel and saves a FileEntry holding the URL that backend
 * returned. It then answers with a full URL. Removal deletes the stored object in fastdfs mode
 * only, and then deletes the record.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.common.util.QiNiuFileUtils;
import com.yn.channel.file.api.command.FileRemoveCommand;
import com.yn.channel.file.api.command.FileUpdateCommand;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.FileEntry;
import com.yn.channel.query.entry.QFileEntry;
import com.yn.channel.query.repository.FileEntryRepository;
import com.yn.channel.web.controller.base.BaseUserController;
import com.yn.channel.web.param.FileRemoveByUrlCommand;
import com.yn.channel.web.util.FastDFSUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(value = "UserFile", tags = "用户端-File")
@Validated
@RequestMapping("/channel/user/file")
@RestController
public class FileUserController extends BaseUserController {

	private final static String DEV_PROFILE = "local";

	@Autowired
	FileEntryRepository 				repository;

	/**
	 * Picks the storage backend and is compared case-insensitively with "mvc", "fastdfs" and
	 * "qiniu". Any other value leaves the url null, and the record is still saved with it.
	 */
	@Value("${fileUploadModel}")
	private String 						fileUploadModel;

	@Autowired
	Environment 						environment;

	/**
	 * In every mode except qiniu, a trailing slash is added to this value if it is missing, and
	 * the result is put in front of the returned URL.
	 */
	@Value("${file.protocol}")
	private String						protocol;

	@Value("${file.domain}")
	private String						domain;

	/**
	 * The directory where mvc mode writes files. An upload creates it if it does not exist.
	 */
	@Value("${file.local_path}")
	private String						localPath;

	/**
	 * A leading slash is removed and a trailing slash is ensured, so "/img" becomes "img/" before
	 * the file name is appended.
	 */
	@Value("${file.local_prefix}")
	private String						localPrefix;

	@ApiOperation(value = "File-id", notes = "File-id过滤")
	@ApiImplicitParams({
			@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String")
	})
	@RequestMapping(value = "/one", method = RequestMethod.GET)
	public FileEntry one(@NotBlank String id) {
		// The method returns null when no record matches both the id and the tenant and scope
		// condition.
		BooleanExpression expression = withTenantIdAndScopeIds(QFileEntry.fileEntry.id.eq(id), FileEntry.class);
		return repository.findOne(expression);
	}

	@ApiOperation(value = "File-list", notes = "File-条件过滤<br>属性过滤: 例: http://...?name=tony&age=10")
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	public Iterable<FileEntry> list(@QuerydslPredicate(root = FileEntry.class) Predicate predicate) {
		// Query parameters are bound to FileEntry properties, and then the tenant and scope
		// condition is combined in. The result is not paged and holds every match.
		BooleanExpression expression = withTenantIdAndScopeIds(predicate, FileEntry.class);
		return repository.findAll(expression);
	}

	@ApiOperation(
			value = "File-page",
			notes = "File-条件过滤+分页<br>"
					+ "属性过滤: 例: http://...?name=tony&age=10<br>"
					+ "page: 页,从0开始, 默认0<br>"
					+ "size: 每页数量, 默认20<br>"
					+ "sort: 排序,默认正序.例: http://...?sort=name&sort=age,asc<br>"
					+ "完整示例: http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
	@RequestMapping(value = "/page", method = RequestMethod.GET)
	public Page<FileEntry> page(@QuerydslPredicate(root = FileEntry.class) Predicate predicate, Pageable pageable) {
		// Uses the same filtering as list, with the page, size and sort taken from the query
		// string.
		BooleanExpression expression = withTenantIdAndScopeIds(predicate, FileEntry.class);
		return repository.findAll(expression, pageable);
	}

	@ApiOperation(value = "上传图片", notes = "上传单个图片到服务器,仅支持PNG和JPG")
	@ApiImplicitParams({
			@ApiImplicitParam(paramType = "query", dataType = "String", name = "name", value = "名字", required = false),
			@ApiImplicitParam(paramType = "query", dataType = "String", name = "path", value = "路径(图片管理用路径)", required = false),
			@ApiImplicitParam(paramType = "query", dataType = "String", name = "scope", value = "业务领域", required = false),
			@ApiImplicitParam(paramType = "query", dataType = "String", name = "group", value = "分组", required = false),
			@ApiImplicitParam(paramType = "query", dataType = "String", name = "tag", value = "标签", required = false),
			@ApiImplicitParam(paramType = "query", dataType = "String", name = "remark", value = "备注", required = false)
	})
	@RequestMapping(value = "/upload", method = RequestMethod.POST, consumes = "multipart/*", headers = "content-type=multipart/form-data")
	public ResponseEntity<String> upload(
			@ApiParam(value = "上传的图片", required = true) MultipartFile file, String name, String path, String scope, String group, String tag, String remark, HttpServletRequest request) {
		// Takes the text after the last dot, so "photo.JPG" gives "JPG" and passes, while "a.jpeg"
		// or a name with no dot gives a value that is rejected.
		String extension = StringUtils.substringAfterLast(file.getOriginalFilename(), ".");
		if (!StringUtils.equalsAnyIgnoreCase(extension, "JPG", "PNG")) {
			return ResponseEntity.badRequest().body("不合法的文件类型,必须为jpg|png");
		}
		try {
			String url = null;
			if ("mvc".equalsIgnoreCase(fileUploadModel)) {
				File localPathFile = new File(localPath);
				if (!localPathFile.exists()) {
					localPathFile.mkdirs();
				}
				// A nanoTime-based name keeps the extension in its original case, for example
				// "123456789.png".
				String fileName = String.valueOf(System.nanoTime()) + "." + extension;
				file.transferTo(new File(localPathFile, fileName));
				// Only a relative path is kept here, for example "img/123456789.png". The host
				// part is added after saving.
				url = StringUtils.appendIfMissing(StringUtils.removeStart(localPrefix, "/"), "/") + fileName;
			} else if ("fastdfs".equalsIgnoreCase(fileUploadModel)) {
				// FastDFS gets the stream, the original name and the size, and its returned URL is
				// stored unchanged.
				url = FastDFSUtils.uploadFile(file.getInputStream(), file.getOriginalFilename(), file.getSize());
			} else if ("qiniu".equalsIgnoreCase(fileUploadModel)) {
				// The URL returned by Qiniu is treated as already complete when the response is
				// built below.
				url = QiNiuFileUtils.upload(file);
			}
			FileEntry fileEntry = new FileEntry();
			fileEntry.setTenantId(getTenantId());
			fileEntry.setShopId(getShopId());
			fileEntry.setName(name);
			fileEntry.setPath(path);
			// A parameter that was not sent becomes a one-element list that contains null, not an
			// empty list.
			fileEntry.setScopes(Arrays.asList(scope));
			fileEntry.setGroups(Arrays.asList(group));
			fileEntry.setTags(Arrays.asList(tag));
			fileEntry.setRemark(remark);
			fileEntry.setContentType(file.getContentType());
			fileEntry.setCreatedDate(new Date());
			fileEntry.setSize(file.getSize());
			fileEntry.setUrl(url);
			// The record is saved before the prefix is added, so in mvc and fastdfs modes the
			// stored url stays relative. removeByUrl matches against this stored form, not against
			// the URL returned to the caller.
			repository.save(fileEntry);
			// With protocol "http:/" and domain "files", the relative "img/1.png" becomes
			// "http:/files/img/1.png".
			url = "qiniu".equalsIgnoreCase(fileUploadModel) ? url : StringUtils.appendIfMissing(protocol, "/") + StringUtils.appendIfMissing(domain, "/") + url;
			return ResponseEntity.ok(url);
		} catch (Exception e) {
			// Any failure, including a storage or save error, gives a 500 response with the
			// exception text.
			e.printStackTrace();
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("持久化文件异常:" + e);
		}
	}

	@ApiOperation(value = "更新File", notes = "更新File")
	@RequestMapping(value = "/update", method = RequestMethod.PUT)
	public void update(@RequestBody @Valid FileUpdateCommand command) {
		// When no record matches, the method does nothing and still returns normally. Otherwise
		// the command's properties are copied onto the entity and saved.
		FileEntry one = repository.findOne(withTenantIdAndScopeIds(QFileEntry.fileEntry.id.eq(command.getId()), FileEntry.class));
		if (one != null) {
			BeanUtils.copyProperties(command, one);
			repository.save(one);
		}
	}

	@ApiOperation(value = "删除File", notes = "删除File")
	@RequestMapping(value = "/remove", method = RequestMethod.DELETE)
	public ResponseEntity<String> remove(@RequestBody @Valid FileRemoveCommand command) {
		try {
			FileEntry entry = repository.findOne(withTenantIdAndScopeIds(QFileEntry.fileEntry.id.eq(command.getId()), FileEntry.class));
			if (entry != null) {
				// In fastdfs mode the stored object is deleted before the record. If that call throws, the record
				// is kept and the caller gets 400.
				if ("fastdfs".equalsIgnoreCase(fileUploadModel)) {
					FastDFSUtils.deleteFile(entry.getUrl());
				}
				repository.delete(entry);
			}
			// Returns 200 with an empty body even when no record matched the id.
			return ResponseEntity.ok(null);
		} catch (Exception e) {
			e.printStackTrace();
			return ResponseEntity.badRequest().body("删除可能失败:" + e);
		}
	}

	@ApiOperation(value = "删除File - url", notes = "删除File - by url")
	@RequestMapping(value = "/remove_by_url", method = RequestMethod.DELETE)
	public ResponseEntity<String> removeByUrl(@RequestBody @Valid FileRemoveByUrlCommand command) {
		try {
			// Matches the stored url exactly, so in mvc and fastdfs modes the caller must pass the
			// relative form saved at upload time.
			FileEntry entry = repository.findOne(withTenantIdAndScopeIds(QFileEntry.fileEntry.url.eq(command.getUrl()), FileEntry.class));
			if (entry != null) {
				// Keeps the same order as remove. The stored object goes first, and the record
				// stays if that deletion throws.
				if ("fastdfs".equalsIgnoreCase(fileUploadModel)) {
					FastDFSUtils.deleteFile(entry.getUrl());
				}
				repository.delete(entry);
			}
			return ResponseEntity.ok(null);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure here gives 400 rather than 500.
			return ResponseEntity.badRequest().body("删除可能失败:" + e);

		}
	}

}
